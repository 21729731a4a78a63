/*
 * Shows a pull-to-refresh list of banner entries fetched from the server. onCreate finds the list
 * view, builds the shared banners list and its adapter, then sets the title and starts a first
 * refresh. Refresh and load-more both call getBannerList. The more flag, set just before each
 * call, tells the response handler whether to replace the parsed entries or append them. The
 * progress dialog is shown only on refresh but is dismissed on every response or error.
 */
package com.pelredor.bdp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.BannerAdapter;
import com.pelredor.bdp.bean.Banner;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;
import com.pelredor.bdp.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseActivity implements XListView.IXListViewListener{

	private HeaderBar bar;
	private XListView xListView;
	/**
	 * Static, so it is shared by every instance; initData replaces it with a new list each time
	 * the screen is created.
	 */
	static  List<Banner> banners;
	private MyProgressDialog dialog;
	private SharedPreferences sp;
	private BannerAdapter bannerAdapter;
	/**
	 * Compared with the list size after each successful response to decide whether pull-up loading
	 * stays enabled.
	 */
	private int counts;
	protected RequestManager requestManager = RequestManager.getInstance();
	/**
	 * Read inside the asynchronous response, so it reflects the last gesture that started a
	 * request.
	 */
	private boolean more = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		// Order matters: initData uses the xListView found here, and bindViews uses the bar and
		// dialog created in initData.
		initViews();
		initData();
		bindViews();
	}

	public void initViews() {
		xListView = (XListView) findViewById(R.id.messagelist);
		xListView.setXListViewListener(this);
	}

	public void initData() {
		dialog =new MyProgressDialog(BannerActivity.this);
        bar=(HeaderBar) findViewById(R.id.header);
        sp = getSharedPreferences("loginuser", MODE_PRIVATE);
	    // Stores false under the "Banner" key each time the screen is created.
	    SPUtil.saveboolean("Banner", false);
	    banners=new ArrayList<Banner>();
		bannerAdapter=new BannerAdapter(this, banners);
		xListView.setAdapter(bannerAdapter);
		// Stays off until a successful response reports more entries than are currently listed.
		xListView.setPullLoadEnable(false);// 关闭上拉加载
		xListView.setFooterDividersEnabled(false);// 去掉底部分割线
	}

	public void bindViews() {
		bar.setTitle("有奖活动");
		onRefresh();
	}
	@Override
	public void onRefresh() {
		more = false;
		dialog.show();
		getBannerList();
	}
	@Override
	public void onLoadMore() {
		more = true;
		getBannerList();
	}
	
	private void getBannerList() {
		NetServer netServer = NetServer.getInstance(BannerActivity.this);
		netServer.getActivity("", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed and stopped before parsing so the dialog and the indicators close even
				// when the JSON is malformed or the status is not "0". Both indicators are stopped
				// because either gesture may have started this request.
				dialog.dismiss();
				xListView.stopRefresh();
				xListView.stopLoadMore();
				try {
					JSONObject object = new JSONObject(response);
					String state = object.getString("status");
					// Any other status leaves the list and adapter untouched.
					if ("0".equals(state)) {
						String result=object.getString("activity_list");
						List<Banner> list=JsonUtil.convertJsonToList(result, Banner.class);
						if (more) {
							banners.addAll(list);
						} else {
							banners.clear();
							banners.addAll(0, list);
						}
						bannerAdapter.notifyDataSetChanged();
						// For example, counts 20 with 10 entries enables loading, while counts 10
						// with 10 entries disables it.
						if (counts <= banners.size()) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				dialog.dismiss();

			}
		});

	}
}
