/*
 * Shows the user's saved items in a swipeable list, loads them from the server by category, and
 * deletes selected items through the server. initView finds the views; initData creates the shared
 * static mList and the adapter and starts the first load; bindView wires the header, tabs, swipe
 * menu and footer. initData uses views that initView finds, and bindView reads mList.size(), so
 * the three must run in that order. Each load reply replaces mList and rebuilds the adapter
 * through updateListView, which also stores the item count. Edit mode and select-all are kept in
 * the static fields CollectionSwipterAdapter.state and all, which several handlers here set.
 */
package com.pelredor.bdp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.adapters.CollectionSwipterAdapter;
import com.pelredor.bdp.bean.CollecttionItem;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.FlowLayout;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CollecttionFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "CollecttionActivity";

	private HeaderBar bar;

	private FlowLayout flCollecttionTabs;

	/**
	 * These four values are the checkedId numbers that the FlowLayout listener maps to the server
	 * type strings "All", "Express", "Product_Drug" and "Card".
	 */
	private static final int TAB_ALL = 0;

	private static final int TAB_EXPRESS = 1;

	private static final int TAB_DRUG = 2;

	private static final int TAB_QR = 3;

	/**
	 * onActivityResult reloads the first "All" page when it sees this request code, whatever the
	 * result code is.
	 */
	public static final int requestCode_result = 1;

	/**
	 * These are the what codes that MyHandler switches on; msg.obj carries the list position for
	 * single-item cases.
	 */
	private static final int MESSAGE_CANCELLFOCUSALL_SUCCEED = 1;
	private static final int MESSAGE_CANCELLFOCUSALL_FAILED = 2;
	private static final int MESSAGE_CANCELLFOCUS_SUCCEED = 3;
	private static final int MESSAGE_CANCELLFOCUS_FAILED = 4;

	/** 收藏页的数据源 */
	public static List<CollecttionItem> mList;
	private SwipeMenuListView mSwipeListView;
	private CollectionSwipterAdapter mAdapter;

	/**
	 * The page number is 1-based. Every tab change and every reload resets it to 1 before the
	 * request is sent.
	 */
	private int mPage = 1;
	/**
	 * This is the number of items asked for per request.
	 */
	private final int mPageVolume = 20;
	private String username;
	private String latitude;
	private String longitude;

	private Response.Listener<String> response;
	private Response.ErrorListener error;
	private MyHandler uiHandler = new MyHandler();

	private ProgressBar progressBar;
	private TextView textView;
	
	private RelativeLayout rlButtom;
	private TextView tvNum,tvDelete,tvAll;

	private MyProgressDialog dialog;
	/**
	 * This is the total reported by the server under "item". bindView compares it with
	 * mList.size() to choose the footer text.
	 */
	private int counts;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, and the returned root is kept in mView for the
		// later lookups.
		mView = inflater.inflate(R.layout.fragment_collection, null);
		return mView;
	}

	@Override
	protected void initData() {
		dialog = new MyProgressDialog(getActivity());
		mList = new ArrayList<CollecttionItem>();
		mAdapter = new CollectionSwipterAdapter(getActivity(),this, mList,
				mSwipeListView);
		mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setEmptyView(findViewWithId(R.id.empty));
		// With no signed-in user, username becomes an empty string, so the requests below never
		// receive null.
		username = BDPApplication.getCurrentUser() == null ? "" : BDPApplication.getCurrentUser().getUsername();
		
		response = new ResponseHandler();
		error = new ErrorResponseHandler();

        // The load starts only for a signed-in user. The progress dialog is closed by either
        // ResponseHandler or ErrorResponseHandler.
        if (BDPApplication.getCurrentUser() != null) {
            dialog.show();
            NetServer.getInstance(getActivity()).getCollect(username,
                    "All", mPage, mPageVolume, response, error);
            // The page advances to 2 after the first request, but tab changes and onActivityResult
            // set it back to 1.
            mPage += 1;
        }
        else {
            // In signed-out mode, edit mode is cleared and the bottom bar is hidden. The list was
            // just created empty, so the right button text is cleared as well.
            CollectionSwipterAdapter.state = 0;
            rlButtom.setVisibility(View.GONE);
            if (mList == null || mList.size() == 0) {
            	bar.top_right_btn.setText("");
            }
        }		
	}

	@Override
	protected void initView() {
		bar = findViewWithId(R.id.header);
		flCollecttionTabs = findViewWithId(R.id.fl_collection_tabs);
		mSwipeListView = findViewWithId(R.id.lv_collection);
		rlButtom = findViewWithId(R.id.rl_buttom);
		rlButtom.setOnClickListener(this);
		tvNum = findViewWithId(R.id.tv_num);
		tvDelete = findViewWithId(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
		tvAll = findViewWithId(R.id.tv_all);
		tvAll.setOnClickListener(this);
	}

	@Override
	protected void bindView() {

		bar.setTitle("我的收藏");
		bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu, 0,
				0, 0);
		bar.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main2Activity)getActivity()).OpenLeftMenu();
			}
		});
		// mList was created empty in initData, so the delete icon stays hidden until a
		// ResponseHandler reply fills the list.
		if (mList == null || mList.size() == 0) {
			bar.top_right_img.setVisibility(View.GONE);
		}
		else {
			bar.top_right_img.setVisibility(View.VISIBLE);
		}
		bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
		bar.top_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-zero state means edit mode is on. Pressing the button in edit mode sends
				// the selected items for deletion and leaves edit mode; pressing it otherwise
				// enters edit mode with state 1.
				if (CollectionSwipterAdapter.state != 0) {
					CollectionSwipterAdapter.state = 0;
					List<String> selecteds = new ArrayList<String>();
					// each pass removes its own selection, whatever pass is sent before its reply
					final List<CollecttionItem> removeItems = new ArrayList<CollecttionItem>();
					// An item is selected when its tag is 1. Card items are sent as code plus ":"
					// plus product name; for example, code "A1" and name "X" give "A1:X". Other
					// types send the code alone.
					for (int i = 0; i < mList.size(); i++) {
						CollecttionItem item = mList.get(i);
						if (item.getTag() == 1) {
							if ("Card".equals(item.getType())) {
								selecteds.add(item.getCode()+":"+item.getProduct_name());
							}
							else {
								selecteds.add(item.getCode());
							}
							removeItems.add(item);
						}
					}
					NetServer.getInstance(getActivity()).cancellCollecttion(selecteds,
							latitude, longitude, username, new Response.Listener<String>() {
								@Override
								public void onResponse(String arg0) {
									// Items leave the list only when the server answers, each
									// pass's own selection.
									mList.removeAll(removeItems);
									updateListView();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									showToast("删除失败");
								}
							});
					// The adapter is refreshed at once so that it drops out of edit mode, but the
					// items stay visible until the server reply removes them.
					mAdapter.notifyDataSetChanged();
					rlButtom.setVisibility(View.GONE);
					bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
				}
				else {
					CollectionSwipterAdapter.state = 1;
					mAdapter.notifyDataSetChanged();
					rlButtom.setVisibility(View.VISIBLE);
					bar.top_right_img.setImageResource(R.drawable.icon_code_delete_edit);
				}
			}
		});

		flCollecttionTabs.setOnCheckedChangeListener(new FlowLayout.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowLayout group, int checkedId) {
				// Each tab resets to page 1 and reuses the shared response and error listeners, so
				// the reply replaces the whole list with that category's items.
				switch (checkedId) {
				case TAB_ALL:
					mPage = 1;
					NetServer.getInstance(getActivity()).getCollect(username,
							"All", mPage, mPageVolume, response, error);
					break;
				case TAB_EXPRESS:
					mPage = 1;
					NetServer.getInstance(getActivity()).getCollect(username,
							"Express", mPage, mPageVolume, response, error);
					break;
				case TAB_DRUG:
					mPage = 1;
					NetServer.getInstance(getActivity()).getCollect(username,
							"Product_Drug", mPage, mPageVolume,
							response, error);
					break;
				case TAB_QR:
					mPage = 1;
					NetServer.getInstance(getActivity()).getCollect(username,
							"Card", mPage, mPageVolume,
							response, error);
					break;
				default:
					break;
				}
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		//添加加载更多的footer...
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null, false);
		progressBar = (ProgressBar) footerView.findViewById(R.id.pb_footer_more);
		textView = (TextView) footerView.findViewById(R.id.tv_load_more);
		
		// counts is still 0 unless a reply has already arrived. If counts is 20 and 10 items are
		// listed, the load-more text shows; otherwise the text is empty. The spinner is hidden in
		// both cases.
		if (counts > mList.size()) {
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.load_more_data);
		}
		else {
			progressBar.setVisibility(View.GONE);
			textView.setText("");
		}
		// The footer is added with isSelectable false, so tapping it does not count as an item
		// click.
		mSwipeListView.addFooterView(footerView, null, false);
		
		// set creator
		mSwipeListView.setMenuCreator(creator);
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The value is two less than first plus visible; for example, first 5 and visible
				// 8 give 11, one below the last visible row index of 12.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The reload always asks for the "All" type, even if another tab was checked.
		case requestCode_result:
			mPage = 1;
			NetServer.getInstance(getActivity()).getCollect(username,
					"All", mPage, mPageVolume, response, error);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void updateListView() {
		// The saved count follows every list change routed through this method, including
		// deletions and reloads.
		SPUtil.saveInt(CommonConstant.favorite_num, mList.size());
		// A null adapter forces a new one to be built over the current mList. ResponseHandler
		// relies on this after it replaces the list object.
		if (mAdapter == null) {
			mAdapter = new CollectionSwipterAdapter(getActivity(),
					this ,mList, mSwipeListView);
			mSwipeListView.setAdapter(mAdapter);
			mSwipeListView.setEmptyView(findViewWithId(R.id.empty));
		} 
		else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The edit-mode flag is static, so it is reset here to keep the next instance from opening
		// in edit mode.
		CollectionSwipterAdapter.state = 0;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A new FocusDao is built for every message that is handled.
			FocusDao focusDao = new FocusDao(new UserOpenHelper(getActivity()));
			String barcode = null;
			// A missing msg.obj leaves the position at 0, so a single-item success would act on
			// the first row.
			int position = 0;
			if (msg.obj != null) {
				position = (Integer) msg.obj;
			}
			switch (msg.what) {
			case MESSAGE_CANCELLFOCUSALL_SUCCEED:
				// 操作数据库
				focusDao.clear();
				// 清空数据源
				mList.clear();
				updateListView();
				Toast.makeText(getActivity(), "删除 全部的收藏记录 成功", Toast.LENGTH_SHORT)
						.show();
				break;
			// This case removes the item at the given position from both the database and the
			// list. It then runs into the next case's break.
			case MESSAGE_CANCELLFOCUS_SUCCEED:
				barcode = mList.get(position).getCode();
				// 从数据库删除
				focusDao.delete(barcode);
				// 从数据源删除
				mList.remove(position);
				updateListView();
				Toast.makeText(getActivity(), "删除 " + barcode + " 成功", Toast.LENGTH_SHORT)
						.show();
			case MESSAGE_CANCELLFOCUS_FAILED:
				break;
			default:
				break;
			}
		}
	}
      
	/**
	 * The counter counts tagged items and updates the bottom bar. For example, 3 tagged items show
	 * "已选择3条" with a white delete label; 0 tagged items show grey text and the nodelete icon.
	 */
	public void update() {
		int count = 0;
		for (CollecttionItem info : mList) {
			if (info.getTag() == 1) {
				count++;
			}
		}
		tvNum.setText("已选择" + count + "条");
		if (count == 0) {
			tvDelete.setTextColor(Color.rgb(98, 98, 98));
			tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nodelete), null, null, null);
			tvDelete.setCompoundDrawablePadding(10);
		}
		else {
			tvDelete.setTextColor(Color.WHITE);
			tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_isdelete), null, null, null);
			tvDelete.setCompoundDrawablePadding(10);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_buttom:
			// Only the value 1 counts as all-selected. A value of 0 or 2 switches to 1 and checks
			// the box, while 1 switches to 0 and unchecks it.
			if (CollectionSwipterAdapter.all != 0 && CollectionSwipterAdapter.all != 2) {
				CollectionSwipterAdapter.all = 0;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.rgb(197, 197, 197));
				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null, null);
			}
			else {
				CollectionSwipterAdapter.all = 1;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.WHITE);
				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null, null);
			}
			break;
		case R.id.tv_all:
			if (CollectionSwipterAdapter.all != 0 && CollectionSwipterAdapter.all != 2) {
				CollectionSwipterAdapter.all = 0;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.rgb(197, 197, 197));
				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null, null);
			}
			else {
				CollectionSwipterAdapter.all = 1;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.WHITE);
				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null, null);
			}
			break;
		case R.id.tv_delete:
			List<String> selecteds = new ArrayList<String>();
			final List<CollecttionItem> removeItems = new ArrayList<CollecttionItem>();
			for (int i = 0; i < mList.size(); i++) {
				CollecttionItem item = mList.get(i);
				if (item.getTag() == 1) {
					if ("Card".equals(item.getType())) {
						selecteds.add(item.getCode()+":"+item.getProduct_name());
					}
					else {
						selecteds.add(item.getCode());
					}
					removeItems.add(item);
				}
			}
			NetServer.getInstance(getActivity()).cancellCollecttion(selecteds,
					latitude, longitude, username, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							mList.removeAll(removeItems);
							updateListView();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							showToast("删除失败");
						}
					});
			// Edit mode ends here without waiting for the reply. The emptiness check below sees
			// the list before the reply removes anything.
			CollectionSwipterAdapter.state = 0;
			bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
			mAdapter.notifyDataSetChanged();
			rlButtom.setVisibility(View.GONE);
			bar.top_right_btn.setText("编辑");
			if (mList == null || mList.size() == 0) {
				bar.top_right_btn.setText("");
			}
			break;
			default:
				break;
		}
	}

	class ErrorResponseHandler implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// A failed load only closes the dialog, and the current list stays as it was.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	class ResponseHandler implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			JSONObject responseObject = JSON.parseObject(response);
			JSONArray jsonArray = responseObject.getJSONArray("favorite_list");
			// getIntValue gives 0 when the "item" key is absent, which keeps the load-more text
			// off.
			counts = responseObject.getIntValue("item");

			mList.clear();
			// parseArray returns a new list object, so the old adapter is set aside and rebuilt by
			// updateListView instead of being notified.
			mList = JSONArray.parseArray(jsonArray.toJSONString(),
					CollecttionItem.class);
			mAdapter = null;
			updateListView();
			// The delete icon is shown only when the new list has items, the same rule bindView
			// applies at startup.
			if (mList == null || mList.size() == 0) {
				bar.top_right_img.setVisibility(View.GONE);
			}
			else {
				bar.top_right_img.setVisibility(View.VISIBLE);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
