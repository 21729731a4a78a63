/*
 * Shows the signed-in user's QR codes in a pull-to-refresh grid, filtered by one of five type tabs
 * (Text, Card, Url, Wifi, Location). Tapping a tab, pulling, or resuming the fragment sets page,
 * more and type, then calls getList, which fetches one page of six codes and either appends to or
 * replaces the shared codeList. The header's right icon toggles an edit mode through adapter.show;
 * in that mode taps mark codes, and a second press deletes the marked ones on the server and drops
 * them locally. initView must find the views before initData and bindView use them.
 */
package com.pelredor.bdp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CodeDetailActivity;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.adapters.CodeAdapter;
import com.pelredor.bdp.bean.Code;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;
import com.pelredor.bdp.views.lib.PullToRefreshBase;
import com.pelredor.bdp.views.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCodeFragment extends BaseFragment{
	
	private PullToRefreshGridView gvData;
	private CodeAdapter adapter;
	/**
	 * The same list instance is handed to CodeAdapter, so every change here must be followed by
	 * notifyDataSetChanged to reach the grid.
	 */
	private List<Code> codeList;
	public LinearLayout llBar;
	private LinearLayout ll1,ll2,ll3,ll4,ll5;
	private HeaderBar bar;
	/**
	 * Server-side filter sent with each fetch; it always matches the highlighted tab.
	 */
	String type = "Text";
    /**
     * One-based page number; an up-pull moves it to page + 1, and every other trigger resets it to
     * 1.
     */
    private int page = 1;
    private int size = 6;
    /**
     * Chooses how the next response is merged: true appends it after the current items, false
     * replaces them.
     */
    private boolean more;
    private MyProgressDialog dialog;
    /**
     * Selected tab from 1 to 5, passed to change to pick which row is highlighted.
     */
    private int index = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_code, null);
		return mView;
		
	}
	
	@Override
	protected void initData() {
		// bar, gvData and the other views used here are only assigned in initView, so that must
		// run first.
		bar.setTitle("我的二维码");
		// The dialog is created here, and getList shows it, so no fetch can start before initData
		// has run.
		dialog= new MyProgressDialog(getActivity());
		// Replaces the back arrow with a menu icon, and the click opens the host's left menu
		// instead of going back; this casts the host activity, so it assumes Main2Activity.
		bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu,
				0, 0, 0);
		bar.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Main2Activity)getActivity()).OpenLeftMenu();
			}
		});
		// The adapter and the click handlers index this one list, so a grid position always
		// matches a list position.
		codeList = new ArrayList<Code>();
		adapter = new CodeAdapter(getActivity(), codeList);
		gvData.getAdapterView().setAdapter(adapter);
		getList(); 
	}

	@Override
	protected void initView() {
		bar = findViewWithId(R.id.header);
		llBar = findViewWithId(R.id.ll_bar);
		ll1 = findViewWithId(R.id.ll_l1);
		ll2 = findViewWithId(R.id.ll_l2);
		ll3 = findViewWithId(R.id.ll_l3);
		ll4 = findViewWithId(R.id.ll_l4);
		ll5 = findViewWithId(R.id.ll_l5);
		gvData = findViewWithId(R.id.gv_data);
	}

	@Override
	protected void bindView() {
		// Up-pull loads the next page and appends it; down-pull reloads page 1 and replaces the
		// list. For example, after two up-pulls page is 3, and a down-pull sets it back to 1 with
		// more false.
		gvData.setPullToRefreshEnabled(true);
		gvData.setOnUpPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                more = true;
                page++;
                getList();
            }
        });
        gvData.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                more = false;
                page = 1;
                getList();
            }
        });
        
        gvData.getAdapterView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // When not editing, a tap opens the detail screen with the code's content, the
                // fixed type 1 and the whole Code object.
                Code code = codeList.get(position);
                if (!adapter.show) {
                	Intent intent = new Intent(getActivity(),
                			CodeDetailActivity.class);
                			intent.putExtra("data", code.getContent());
                			intent.putExtra("type", 1);
                			intent.putExtra("code", code);
                			startActivity(intent);
				}else{
					// in edit mode a tap toggles the item's selection
					if (codeList.get(position).getState() == 0) {
	                    codeList.get(position).setState(1);
	                } else {
	                    codeList.get(position).setState(0);
	                }
	                adapter.notifyDataSetChanged();
				}
                
            }
        });
		
		
		bar.top_right_img.setVisibility(View.VISIBLE);
		bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
        bar.top_right_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button has three outcomes: it enters edit mode when editing is off, deletes
                // the marked codes when any are marked, and otherwise just leaves edit mode.
                if (adapter.show) {
                    // Marked codes (state 1) give their ids for the request, and unmarked ones are
                    // kept aside so the list can be rebuilt without a refetch.
                    final List<String> selectedIds = new ArrayList<String>();
                    final List<Code> keptCodes = new ArrayList<Code>();
                    for (Code code : codeList) {
                        if (code.getState() == 1) {
                            selectedIds.add(code.getId() + "");
                        } else {
                            keptCodes.add(code);
                        }
                    }
                    if (selectedIds.size() > 0) {
                        JSONArray array = new JSONArray(selectedIds);
                        dialog.show();
                        NetServer.getInstance(getActivity()).opQrCode(
								BDPApplication.getCurrentUser().getUsername(), array,
								"Delete", "", "", new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										// A status of "0" means the delete succeeded; any other
										// value leaves the list and edit mode unchanged.
										String status = JSON.parseObject(response).getString(
												"status");
										if ("0".equals(status)) {
											showToast("删除成功");
											// Keeps the locally stored code count in step. For
											// example, a stored 10 with three codes deleted is
											// saved as 7.
											int num = SPUtil.getInt(CommonConstant.qrcode_num);
											num = num - selectedIds.size();
											SPUtil.saveInt(CommonConstant.qrcode_num, num);

											bar.top_right_img
													.setImageResource(R.drawable.icon_code_delete);
											// Leaving edit mode and swapping in the kept codes
											// makes the grid match the server without a new
											// request.
											adapter.show = false;
											codeList.clear();
											codeList.addAll(keptCodes);
											adapter.notifyDataSetChanged();
										} else {
											showToast("删除失败");
										}
										dialog.dismiss();
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										showToast("网络异常");
										dialog.dismiss();
									}
								});
                    } else {
                        // Nothing was marked, so no request is sent and the screen simply leaves
                        // edit mode.
                        bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
                        adapter.show = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    bar.top_right_img.setImageResource(R.drawable.icon_code_delete_edit);
                    adapter.show = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Highlights the starting tab, which matches the initial type "Text".
        change(index);
        ll1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab sets the type, restarts from page 1 in replace mode, fetches, and then
				// moves the highlight.
				type="Text";
            	page = 1;
				more = false;
				getList();
				index =1;
				change(index);
			}
		});
        ll2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page =1;
				more =false;
				type ="Card";
				getList();
				index = 2;
				change(index);
			}
		});
        ll3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page =1;
				more = false;
				type = "Url";
				getList();
				index = 3;
				change(index);
			}
		});
        ll4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = 1;
				more = false;
				type = "Wifi";
				getList();
				index = 4;
				change(index);
			}
		});
        ll5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = 1;
				more = false;
				type = "Location";
				getList();
				index= 5;
				change(index);
			}
		});
        
	}
	
	private void getList() {
		dialog.show();
		System.out.println(page);
		// Sends an empty user name when nobody is signed in, instead of dereferencing null.
		NetServer.getInstance(getActivity()).getQrCode(
				BDPApplication.getCurrentUser() == null ? "" : BDPApplication
						.getCurrentUser().getUsername(), type, page, size,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both listeners end the pull animation and dismiss the dialog, so a
						// failed request does not leave either on screen.
						gvData.onRefreshComplete();
						dialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							String status = object.getString("status");
							// Reading items comes before the status check, so a response without
							// that key throws, is caught below, and leaves the list as it was.
							int items = object.getInt("items");
							if ("0".equals(status)) {
								List<Code> lists = JsonUtil.convertJsonToList(
										object.getString("qrcode_list"),
										Code.class);
								if (lists != null && lists.size() > 0) {
									// An empty page changes nothing here; for example, an up-pull
									// past the last page keeps the current items.
									if (more) {
										codeList.addAll(lists);
									} else {
										codeList.clear();
										codeList.addAll(0, lists);
									}
								}
								adapter.notifyDataSetChanged();
							} 
							// A total of zero empties the grid whatever the status was, which
							// clears old items after a switch to an empty type.
							if(items ==0){
								codeList.clear();
								adapter.notifyDataSetChanged();
							} 

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						gvData.onRefreshComplete();
					}
				});
	}
	/**
	 * Gives the chosen tab the code_p colour and every other tab main_bg; a value outside 1 to 5
	 * changes nothing.
	 */
	private void change(int index){
		if(index == 1){
			ll1.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
		}
		if(index==2){
			ll2.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll1.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
		}
		if(index==3){
			ll3.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
		}
		if(index ==4){
			ll4.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
		}
		if(index==5){
			ll5.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(
					R.color.main_bg));
		}
	}
	@Override
	public void onResume() {
		// Reloads the current type from page 1 on every resume.
		page = 1;
		// Replace mode makes the reload overwrite the grid instead of adding a duplicate first
		// page to it.
		more = false;
		getList();
		super.onResume();
	}
}
