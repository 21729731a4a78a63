/*
 * Shows the user's messages in a paged XListView. onRefresh reloads page 1 and replaces the list;
 * onLoadMore asks for the next page and appends it. Both go through getMessageList, which fills
 * the shared messages list shown by the adapter and turns pull-to-load on only while the server's
 * total exceeds what is loaded.
 */
package com.pelredor.bdp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.MessageAdapter;
import com.pelredor.bdp.bean.Message;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener{
	private SharedPreferences sp;
	protected RequestManager requestManager = RequestManager.getInstance();
	private TextView actionbarSettingUp;
	private XListView xListView;

	/**
	 * One-based page number sent with each request.
	 */
	private int mPage = 1;
	private final int mPageVolume = 10;

	private MessageAdapter messageAdapter;
	 /**
	  * The same list object is handed to the adapter, so changes to it show after
	  * notifyDataSetChanged.
	  */
	 static List<Message> messages;
	/**
	 * Total item count reported by the last response.
	 */
	private int counts;
	/**
	 * True while a load-more request is pending, so the response is appended and not used to
	 * replace the list.
	 */
	private boolean more = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
		initData();
		bindViews();
	}

	public void initViews(){
		xListView = (XListView)findViewById(R.id.messagelist);
		xListView.setXListViewListener(this);
	}
	public void initData(){
		sp = getSharedPreferences("loginuser",Context.MODE_PRIVATE);
		SPUtil.saveboolean("Message", false);
		messages = new ArrayList<Message>();
		messageAdapter = new MessageAdapter(MessageActivity.this,messages);
		xListView.setAdapter(messageAdapter);
		// Load-more stays off until a response shows that more items exist.
		xListView.setPullLoadEnable(false);
		xListView.setFooterDividersEnabled(false);
		xListView.setEmptyView(findViewById(R.id.empty));
	}

	public void bindViews() {
		actionbarSettingUp = (TextView) findViewById(R.id.actionbar_setting_up);
		actionbarSettingUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The first page loads once the list, the adapter and the back button are ready.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		more = false;
		mPage = 1;
		getMessageList();
	}

	@Override
	public void onLoadMore() {
		more = true;
		mPage ++;
		getMessageList();
	}

	/**
	 * 获取消息列表
	 */
	private void getMessageList() {
		// Without a login, the request is sent with an empty username.
		String username = "";
		if (sp.getBoolean("isLogin", false)) {
			username = sp.getString("loginUser", "");
		}
		NetServer.getInstance(this).getMessage(username, mPage, mPageVolume,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject jsonObject = JSON.parseObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("feed_list");
						counts = jsonObject.getIntValue("item");
						
						if (jsonArray != null) {
							List<Message> infos = JsonUtil.convertJsonToList(jsonArray.toJSONString(), Message.class);
							if (more) {

								messages.addAll(infos);
							} else {
								messages.clear();
								// A refresh replaces the whole list with page 1.
								messages.addAll(0, infos);
							}
							messageAdapter.notifyDataSetChanged();
							
							xListView.stopRefresh();
							xListView.stopLoadMore();
							// Example: counts 25 with 20 loaded after two pages keeps load-more
							// on; after the third page 25 are loaded and it is turned off.
							if (counts <= messages.size()) {
								xListView.setPullLoadEnable(false);
							}else{
								xListView.setPullLoadEnable(true);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						xListView.stopRefresh();
						xListView.stopLoadMore();
						// The page is stepped back after a failed load-more so the next one asks for
						// the same page again; a failed refresh stays on page 1.
						if (more) {
							mPage--;
						}
					}
				});
	}

}
