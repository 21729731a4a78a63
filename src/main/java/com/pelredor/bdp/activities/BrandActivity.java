/*
 * Lists brands through an adapter that reads the brands field on every call. NetServer.getBrand
 * fetches the data while a progress dialog covers the wait. On status "0" the field is replaced by
 * the response's brand_list and the adapter is notified. Either callback dismisses the dialog.
 */
package com.pelredor.bdp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;

/**
 * The brands from the server, each with its logo and name.
 */
public class BrandActivity extends BaseActivity {

	/**
	 * Starts empty so the list shows no rows until the response arrives; it is then replaced
	 * whole, not appended to.
	 */
	private JSONArray brands = new JSONArray();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		((HeaderBar) findViewById(R.id.header)).setTitle("品牌");
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return brands.size();
			}

			@Override
			public Object getItem(int position) {
				return brands.getJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated only when there is none to recycle; the name and logo are
				// set on every call so reused rows don't keep old data.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_brand, parent, false);
				}
				JSONObject brand = brands.getJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(brand.getString("name"));
				BDPApplication.setImage(brand.getString("logo"), (ImageView) convertView.findViewById(R.id.iv_photo));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.lv_data)).setAdapter(adapter);
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();
		NetServer.getInstance(this).getBrand(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				JSONObject object = JSON.parseObject(response);
				// Status "0" means success; any other status keeps the old list and shows no
				// message.
				if ("0".equals(object.getString("status"))) {
					brands = object.getJSONArray("brand_list");
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				// A network or server error only shows a toast; the list stays as it was.
				showToast(getString(R.string.toast_request_err));
			}
		});
	}
}
