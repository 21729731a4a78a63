/*
 * Shows the user's messages in a pull-to-refresh XListView and loads them from NetServer in pages
 * of 20. A refresh reloads page 1 and replaces the list, while load-more asks for the next page
 * and appends it. The header's right button switches an edit mode in which messages are marked by
 * state 1 and deleted by id. The messages list is shared with MessageAdapter, so changes made here
 * appear after notifyDataSetChanged. initView creates the dialog and listeners, and initData
 * creates the list and adapter on the XListView found in initView. bindView then starts the first
 * load.
 */
package com.pelredor.bdp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.adapters.MessageAdapter;
import com.pelredor.bdp.bean.Message;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;
import com.pelredor.bdp.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * MessageFragment 消息中心
 */
public class MessageFragment extends BaseFragment implements XListView.IXListViewListener{

	private HeaderBar bar;
	private MessageAdapter adapter;
	private XListView xListView;
	private RelativeLayout rlButtom;
	private TextView tv_all;
	/**
	 * Static, so it is shared by every instance; initData replaces it with a new list and hands
	 * that list to the adapter.
	 */
	static List<Message> messages;
	protected RequestManager requestManager = RequestManager.getInstance();
	/**
	 * The "loginuser" preferences, read for the isLogin flag and the loginUser name.
	 */
	private SharedPreferences  sp;
	private MyProgressDialog dialog;
	/**
	 * Page number starting at 1: onRefresh resets it, onLoadMore increments it, and a failed
	 * load-more steps it back.
	 */
	private int mPage=1;
	private final int mPageVolume = 20;
	/**
	 * Total item count reported by the server, used to decide whether more pages remain.
	 */
	private int counts;
	/**
	 * True when the pending request should append to the list rather than replace it.
	 */
	private boolean more=false;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_message, null);
		return mView;
	}

	@Override
	protected void initData() {
		sp = getActivity().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		SPUtil.saveboolean("Message", false);
		messages = new ArrayList<Message>();
		adapter = new MessageAdapter(getActivity(), messages);
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(true);
		xListView.setFooterDividersEnabled(false);
	}

	@Override
	protected void initView() {
		bar = findViewWithId(R.id.header);
		tv_all = findViewWithId(R.id.tv_all);
		xListView = findViewWithId(R.id.messagelist);
		rlButtom = findViewWithId(R.id.rl_buttom);
		xListView.setXListViewListener(this);
		bar.setTitle("消息中心");
		// The back slot shows a menu icon and opens the left menu in place of going back.
		bar.back.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_menu, 0, 0, 0);
		bar.back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main2Activity)getActivity()).OpenLeftMenu();
			}
		});
		dialog=new MyProgressDialog(getActivity());
		// Stays hidden until a load reports a nonzero item count.
		bar.top_right_img.setVisibility(View.GONE);
		bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
		bar.top_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// adapter.show marks edit mode. A tap while editing commits: messages with state 1
				// are sent for deletion by id, and the rest go into keptMessages. That list
				// replaces the shown list only when the server answers status "0". With nothing
				// selected, edit mode just ends.
				if (adapter.show) {
					rlButtom.setVisibility(View.GONE);
					List<String> selectedIds=new ArrayList<String>();
					// Final so the response callback can swap it in after a successful delete.
					final List<Message> keptMessages =new ArrayList<Message>();
					for(Message msg:messages){
						if(msg.getState()==1){
							selectedIds.add(msg.getId()+"");
						}else{
							keptMessages.add(msg);
						}
					}
					if(selectedIds.size()>0){
						// The ids go up as strings, so ids 3 and 7 become ["3","7"].
						JSONArray array = new JSONArray(selectedIds);
						dialog.show();
							NetServer.getInstance(getActivity())
									.delMessage(BDPApplication
											.getCurrentUser().getUsername(),array,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String response) {
													String status = JSON.parseObject(response).getString("status");
													if ("0".equals(status)) {
														showToast("删除成功");
														bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
														adapter.show = false;
														messages.clear();
														messages.addAll(keptMessages);
														adapter.notifyDataSetChanged();
													} else {
														// On failure, edit mode and the current list stay as
														// they were so the user can retry.
														showToast("删除失败");
													}
													// The dialog is dismissed after either branch.
													dialog.dismiss();
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError arg0) {
													showToast("网络异常");
													dialog.dismiss();
												}
											});
					}else{
						bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
						adapter.show = false;
						adapter.notifyDataSetChanged();
					}
				} else {
					rlButtom.setVisibility(View.VISIBLE);
					bar.top_right_img.setImageResource(R.drawable.icon_code_delete_edit);
					adapter.show = true;
					adapter.notifyDataSetChanged();
				}
			}
		});
		rlButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all toggle: a null tag means "not all selected". The first tap marks
				// every message with state 1 and tags the view with 1, and the next tap clears the
				// states and the tag.
				if(v.getTag()==null){
					for(Message msg:messages){
						msg.setState(1);
					}
					adapter.notifyDataSetChanged();
					tv_all.setTextColor(Color.WHITE);
					tv_all.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null, null);
					v.setTag(1);
				}else{
					for(Message msg :messages){
						msg.setState(0);
					}
					v.setTag(null);
					adapter.notifyDataSetChanged();
					tv_all.setTextColor(Color.rgb(197, 197, 197));
					tv_all.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null, null);
				}
			}
		});
		tv_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same toggle as the bottom bar, but it keeps its own tag on tv_all.
				if(v.getTag()==null){
					for(Message msg:messages){
						msg.setState(1);
					}
					adapter.notifyDataSetChanged();
					tv_all.setTextColor(Color.WHITE);
					tv_all.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null, null);
					v.setTag(1);
				}else{
					for(Message msg :messages){
						msg.setState(0);
					}
					v.setTag(null);
					adapter.notifyDataSetChanged();
					tv_all.setTextColor(Color.rgb(197, 197, 197));
					tv_all.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null, null);
				}
			}
		});
	}

	@Override
	protected void bindView() {
		// The first page loads as soon as the view is bound.
		onRefresh();
	}
	@Override
	public void onRefresh() {
		// The progress dialog is shown only for a refresh; load-more relies on the list footer.
		dialog.show();
		more = false;
		mPage = 1;
		getMessageList();
	}
	@Override
	public void onLoadMore() {
		more = true;
		mPage++;
		getMessageList();
	}
	private void getMessageList() {
		// The username stays empty when the user is not logged in, and the request is still sent.
		String username = "";
		if(sp.getBoolean("isLogin", false)){
			username=sp.getString("loginUser", "");
		}
		NetServer.getInstance(getActivity()).getMessage(username,mPage,mPageVolume, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				dialog.dismiss();
				// stopped here, so a reply without feed_list stops them too
				xListView.stopRefresh();
				xListView.stopLoadMore();
				//解析本次返回bean
				JSONObject responseObject = JSON.parseObject(response);
				com.alibaba.fastjson.JSONArray jsonArray = responseObject.getJSONArray("feed_list");
				// getIntValue returns 0 when "items" is missing.
				counts = responseObject.getIntValue("items");
				if(jsonArray != null) {
					List<Message> messageList = JsonUtil.convertJsonToList(jsonArray.toJSONString(), Message.class);
					// Load-more appends the page; a refresh clears the list and puts the fresh
					// page in its place.
					if(more) {
						messages.addAll(messageList);
					} else {
						messages.clear();
						messages.addAll(0,messageList);
					}
					adapter.notifyDataSetChanged();
					// With counts 45, pages of 20 leave 20 and then 40 items, both below 45, so
					// load-more stays on; the third page reaches 45 and turns it off.
					if(messages.size() < counts) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
					// The delete button is shown only when the server reports at least one
					// message.
					if(counts == 0) {
						bar.top_right_img.setVisibility(View.GONE);
					} else {
						bar.top_right_img.setVisibility(View.VISIBLE);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				// 网络发生异常，则停止刷新的动作
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// Steps the page back after a failed load-more so the next one asks for the page
				// that failed again; a failed refresh stays on page 1.
				if (more) {
					mPage -- ;
				}
			}
		});

	}
}
