/*
 * Shows the signed-in user's saved items in a swipeable list, lets the user filter them by
 * category tabs, and offers an edit mode for picking rows and removing them. onCreate reads stored
 * location and login preferences, sends the first list request, and then wires up the tabs, the
 * list, the footer and the scroll listener. Every list request sends its reply to the shared
 * ResponseHandler or ErrorResponseHandler, and ResponseHandler replaces mList and rebuilds the
 * adapter through updateListView. The edit and select-all switches are static fields of
 * CollectionSwipterAdapter, so this activity, the adapter and any later instance all see the same
 * values.
 */
package com.pelredor.bdp.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.CollectionSwipterAdapter;
import com.pelredor.bdp.bean.CollecttionItem;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.views.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollecttionActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "CollecttionActivity";

	/** 全部 */
	private static final int TAB_ALL = 0;
	/** 快递 */
	private static final int TAB_EXPRESS = 1;

	/** 药品 */
	private static final int TAB_DRUG = 2;
	/** 二维码 */
	private static final int TAB_QR = 3;

	/** onActivityResult 中刷新列表的请求码 */
	public static final int requestCode_result = 1;

	private SwipeMenuListView mSwipeListView;
	private List<CollecttionItem> mList;

	private FlowLayout flCollecttionTabs;

	/** 列表适配器 */
	private CollectionSwipterAdapter mAdapter;
	/**
	 * Holds the "loginuser" preferences; initData reads "loginUser" and "isLogin" from it.
	 */
	private SharedPreferences sp;
	private String username;
	private boolean isLogin = false;
	private ActionBar actionBar;
	private TextView actionbarUp, actionbarTitle;
	private TextView actionbarClear;// 根据是否登陆，所得的状态
	/**
	 * Location preferences; longitude and latitude default to "" when nothing was stored, and they
	 * are only passed along with removal requests.
	 */
	private SharedPreferences sp_location;
	private String longitude;
	private String latitude;
	private TextView tvDelete;
	private TextView tvAll;
	private TextView tvNum;
	private RelativeLayout rlButtom;

	/** 加载到第几页 */
	private int mPage = 1;
	/** 每页返回多少个 */
	private final int mPageVolume = 20;
	/** 分页控制存放总数 */
	private int counts;
	private ProgressBar progressBar;
	private TextView textView;

	/**
	 * Message codes for uiHandler; only the two success codes have a branch in
	 * MyHandler.handleMessage.
	 */
	private static final int MESSAGE_CANCELLFOCUSALL_SUCCEED = 1;// 收藏全部
	private static final int MESSAGE_CANCELLFOCUSALL_FAILED = 2;// 收藏全部
	private static final int MESSAGE_CANCELLFOCUS_SUCCEED = 3;// 收藏移除
	private static final int MESSAGE_CANCELLFOCUS_FAILED = 4;// 收藏移除

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every findViewById below depends on the layout being set first; super.onCreate is called
		// only at the end of this method.
		setContentView(R.layout.activity_collection);

		actionBar = getActionBar();
		// Custom action bar with a back label, a title, and an action label that also acts as the
		// edit / cancel-edit switch.
		View view = LayoutInflater.from(this).inflate(
				R.layout.actionbar_history_or_collection, null);

		sp_location = getSharedPreferences("location", Context.MODE_PRIVATE);
		longitude = sp_location.getString("location_Longitude", "");
		latitude = sp_location.getString("location_latitude", "");

		actionbarUp = (TextView) view.findViewById(R.id.actionbar_up);
		actionbarTitle = (TextView) view.findViewById(R.id.actionbar_title);
		actionbarTitle.setText("我的收藏");
		actionbarClear = (TextView) view
				.findViewById(R.id.actionbar_action_clear);
		actionbarClear.setText("编辑");
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setTitle("");
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		actionBar.setCustomView(view, params);
		getActionBar().setDisplayShowHomeEnabled(false);

		actionbarUp.setOnClickListener(this);
		actionbarClear.setOnClickListener(this);

		rlButtom = (RelativeLayout) findViewById(R.id.rl_buttom);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);

		// initData sends the first request before initView has found mSwipeListView and the footer
		// textView, and the reply handler uses both, so a reply must not be handled before
		// initView returns.
		initData();
		initView();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Creates the empty list and the shared reply handlers, then either requests page 1 of all
	 * items for a logged-in user or, for a guest, forces view mode and hides the edit controls.
	 */
	private void initData() {
		mList = new ArrayList<CollecttionItem>();

		sp = getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		username = sp.getString("loginUser", null);

		response = new ResponseHandler();
		error = new ErrorResponseHandler();

		if (sp.getBoolean("isLogin", false)) {// 已登錄
			isLogin = true;// 登錄成功之後的狀態顯示
			NetServer.getInstance(this).getCollect(username, "All", mPage,
					mPageVolume, response, error);
			// After the first request mPage is 2; the tab and refresh paths set it back to 1 and
			// do not advance it.
			mPage++;
		} else {// 未登錄
			// Static flag shared with the adapter; this activity uses 0 for view mode and 1 for
			// edit mode.
			CollectionSwipterAdapter.state = 0;
			rlButtom.setVisibility(View.GONE);
			// mList was just created, so it is always empty here and a guest never sees the edit
			// label.
			if (mList == null || mList.size() == 0) {
				actionbarClear.setText("");
			}
		}
	}

	private void initView() {
		flCollecttionTabs = (FlowLayout) findViewById(R.id.fl_collection_tabs);
		flCollecttionTabs
				.setOnCheckedChangeListener(new FlowLayout.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(FlowLayout group, int checkedId) {

						// Each tab restarts at page 1 and asks for one category string; its reply
						// goes through the same handlers, so the list shows whichever reply
						// arrived last.
						switch (checkedId) {
						case TAB_ALL:// 全部
							mPage = 1;
							NetServer.getInstance(CollecttionActivity.this)
									.getCollect(username, "All", mPage,
											mPageVolume, response, error);
							break;
						case TAB_EXPRESS:// 快递
							mPage = 1;
							NetServer.getInstance(CollecttionActivity.this)
									.getCollect(username, "Express", mPage,
											mPageVolume, response, error);
							break;
						case TAB_DRUG:// 药品
							mPage = 1;
							NetServer.getInstance(CollecttionActivity.this)
									.getCollect(username, "Product_Drug",
											mPage, mPageVolume, response, error);

							break;
						case TAB_QR:// 二维码
							mPage = 1;
							NetServer.getInstance(CollecttionActivity.this)
									.getCollect(username, "Card", mPage,
											mPageVolume, response, error);
							break;

						}

					}
				});

		mSwipeListView = (SwipeMenuListView) findViewById(R.id.lv_collection);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Each row gets a single red delete item that is 90 dp wide.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// 加载更多
		// 初始化FooterView
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more, null, false);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.pb_footer_more);
		textView = (TextView) footerView.findViewById(R.id.tv_load_more);

		// The footer text is chosen here and again when a list reply arrives.
		if (counts > mList.size()) {
			// Both branches hide the spinner and differ only in text; before the first reply
			// counts is 0 and mList is empty, so the else branch runs.
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.load_more_data);
		} else {
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.no_more_data);
		}

		// The footer is added with isSelectable false, so it is not clickable, but it still takes
		// the position after the last data row.
		mSwipeListView.addFooterView(footerView, null, false);

		// set creator
		mSwipeListView.setMenuCreator(creator);

		// step 2. listener item click event
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d(TAG, "position=" + position + " item被点击了");
				// Positions map straight to mList because the list has no header views, and the
				// unselectable footer never reaches this listener.
				CollecttionItem productInfo = mList.get(position);
				String code = productInfo.getCode();
				String type = productInfo.getType();
			}
		});

		// 滚动监听

		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5 and visibleItemCount 4 give 5 + 4 - 1 - 1 = 7, one
				// less than the last visible row at 8; the visible count includes the footer when
				// it is on screen.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1; // 这里得到listView最后一个可见item的位置

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Reloads page 1 of all items whenever a child started with this request code returns,
		// whatever resultCode it sends; the selected tab is left as it is.
		case requestCode_result:
			mPage = 1;
			NetServer.getInstance(CollecttionActivity.this).getCollect(username,
					"All", mPage, mPageVolume, response, error);
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 更新收藏列表 */
	protected void updateListView() {
		// A null adapter means either no list has been shown yet or ResponseHandler has just
		// dropped the old one; the empty view is attached only on this path.
		if (mAdapter == null) {
			mAdapter = new CollectionSwipterAdapter(CollecttionActivity.this,
					mList, mSwipeListView);
			mSwipeListView.setAdapter(mAdapter);

			mSwipeListView.setEmptyView(findViewById(R.id.empty));
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts dp to pixels for the current density and truncates the result: 90 dp at density 2.0
	 * gives 180 px, and at 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	class ResponseHandler implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// Expects a JSON object with a "favorite_list" array and an integer "item" total; a
			// missing "item" reads as 0.
			JSONObject responseObject = JSON.parseObject(response);
			JSONArray jsonArray = responseObject.getJSONArray("favorite_list");
			counts = responseObject.getIntValue("item");
			// The old list object is emptied before mList is pointed at a newly parsed list, so
			// the adapter built on the old object holds no rows.
			mList.clear();

			mList = JSONArray.parseArray(jsonArray.toJSONString(),
					CollecttionItem.class);
			// Dropping the adapter makes updateListView build a new one around the new list
			// object, instead of notifying the adapter made with the previous one.
			mAdapter = null;
			updateListView();
			// Example: "item" 45 with 20 rows parsed shows the load-more text; "item" 12 with 12
			// rows shows the no-more text.
			textView.setText(counts > mList.size() ? R.string.load_more_data : R.string.no_more_data);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The edit flag is static and would carry over to the next instance, so leaving the screen
		// returns it to view mode.
		CollectionSwipterAdapter.state = 0;
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	private Response.Listener response;
	private Response.ErrorListener error;

	/**
	 * Counts rows whose tag is 1, the same mark the delete branch of onClick uses. It shows that
	 * count, with a grey delete button and ic_nodelete when none are picked, or white with
	 * ic_isdelete otherwise; it only reads tags.
	 */
	public void update() {
		/** 被选中的个数 */
		int count = 0;// 被选中的条数
		for (CollecttionItem info : mList) {
			if (info.getTag() == 1) {
				count++;
			}
		}
		tvNum.setText("已选择" + count + "条");
		if (count == 0) {
			tvDelete.setTextColor(Color.rgb(98, 98, 98));
			tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_nodelete), null, null, null);

			tvDelete.setCompoundDrawablePadding(10);
		} else {
			tvDelete.setTextColor(Color.WHITE);
			tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_isdelete), null, null, null);
			tvDelete.setCompoundDrawablePadding(10);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_up:
			this.finish();
			break;
		// Toggles the static edit flag between 0 and 1, redraws the list, shows or hides the
		// bottom bar and swaps the label text.
		case R.id.actionbar_action_clear:
			/** 编辑的切换 */
			// updateListView also makes the adapter when no list reply has come yet.
			if (CollectionSwipterAdapter.state == 0) {
				CollectionSwipterAdapter.state = 1;
				updateListView();
				rlButtom.setVisibility(View.VISIBLE);
				actionbarClear.setText("取消编辑");
			} else {
				CollectionSwipterAdapter.state = 0;
				updateListView();
				rlButtom.setVisibility(View.GONE);
				actionbarClear.setText("编辑");
			}

			break;
		/** 删除编辑的条目 */
		case R.id.tv_delete:

			// Collects the code of every row with tag 1; when none are picked, an empty code list
			// is still sent.
			List<String> codes = new ArrayList<String>();
			// each pass removes its own selection, whatever pass is sent before its reply
			final List<CollecttionItem> removeItems = new ArrayList<CollecttionItem>();
			for (int i = 0; i < mList.size(); i++) {
				CollecttionItem item = mList.get(i);
				if (item.getTag() == 1) {
					codes.add(item.getCode());
					removeItems.add(item);
				}
			}
			// The request carries the stored location and the username along with the codes; rows
			// leave mList only in the success callback.
			NetServer.getInstance(CollecttionActivity.this).cancellCollecttion(
					codes, latitude, longitude, username,
					new Response.Listener() {

						@Override
						public void onResponse(Object response) {
							mList.removeAll(removeItems);
							updateListView();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(CollecttionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});

			// Edit mode is left right after sending, before any reply, so the screen returns to
			// view mode even if the removal later fails.
			CollectionSwipterAdapter.state = 0;
			mAdapter.notifyDataSetChanged();
			rlButtom.setVisibility(View.GONE);
			actionbarClear.setText("编辑");
			// At this point mList still holds the picked rows, since they are removed only when
			// the success reply arrives.
			if (mList == null || mList.size() == 0) {// 数据显空的时候，清空编辑文字
				actionbarClear.setText("");
			}

			break;

		/** 全选 和 取消全选的切换 */
		case R.id.tv_all:
			// Values 0 and 2 both set the static select-all flag to 1, with a white label and a
			// checked icon; any other value sets it back to 0, with a grey label and an unchecked
			// icon.
			if (CollectionSwipterAdapter.all == 0
					|| CollectionSwipterAdapter.all == 2) {
				CollectionSwipterAdapter.all = 1;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.WHITE);

				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.btn_check), null, null, null);
			} else {
				CollectionSwipterAdapter.all = 0;
				mAdapter.notifyDataSetChanged();
				tvAll.setTextColor(Color.rgb(197, 197, 197));

				tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.btn_nocheck), null, null, null);
			}
			break;
		}
	}

	class ErrorResponseHandler implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a failed list request the current list is kept; updateListView still builds the
			// adapter on first use so the empty view can be attached.
			Toast.makeText(CollecttionActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			updateListView();
		}

	}

	/**
	 * The activity is built on the main thread, so this handler is bound to that thread's looper.
	 */
	private MyHandler uiHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		/**
		 * Weak, so that queued messages do not keep a finished activity from being collected.
		 */
		WeakReference<CollecttionActivity> mReference;

		MyHandler(CollecttionActivity activity) {
			mReference = new WeakReference<CollecttionActivity>(activity);
			
		}

		@Override
		public void handleMessage(Message msg) {
			CollecttionActivity mActivity = mReference.get();
			// A new FocusDao on a fresh UserOpenHelper is made for every message, whatever its
			// code.
			FocusDao focusDao = new FocusDao(new UserOpenHelper(mActivity));

			int position = 0;
			// msg.obj carries the row position as an Integer; without it, position 0 is used.
			if (msg.obj != null) {
				position = (Integer) msg.obj;
			}
			String barcode = "";
			switch (msg.what) {
			// 删除全部收藏
			case MESSAGE_CANCELLFOCUSALL_SUCCEED:

				// Clears the local store, then the in-memory list, then redraws, so both end up
				// empty.
				focusDao.clear();
				mActivity.mList.clear();
				mActivity.updateListView();

				Toast.makeText(mActivity, "删除 全部的收藏记录 成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MESSAGE_CANCELLFOCUS_SUCCEED:
				// 根据poisition删除对应的codes
				barcode = mActivity.mList.get(position).getCode();
				focusDao.delete(barcode);
				mActivity.mList.remove(position);
				mActivity.updateListView();

				Toast.makeText(mActivity, "删除 " + barcode + " 成功",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
