/*
 * Shows the stored scan history as a paged list of 20 rows per page, with swipe-to-delete, an edit
 * mode and select-all. initView finds the views, initData loads the first page from HistoryDao and
 * builds the adapter, and bindView wires up the header, swipe menu, footer and listeners; initData
 * uses views that initView looks up, so initView has to run first. Scrolling to the bottom appends
 * the next page, and mPage counts the pages loaded so far. Edit mode and select-all live in the
 * static fields HistoryAdapter.state and HistoryAdapter.all, and rows with tag 1 are the selected
 * ones. Bulk deletion and returned activity results re-query the list from the database.
 */
package com.pelredor.bdp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.adapters.HistoryAdapter;
import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.views.HeaderBar;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = "HistoryActivity";

	private SwipeMenuListView mSwipeListView;
	/**
	 * Reloads replace this list with a new object rather than changing it, so any adapter built on
	 * the old list must be rebuilt or handed the new list through setmList.
	 */
	private List<ProductInfo> mList = new ArrayList<ProductInfo>();
	private HistoryAdapter mAdapter;

	// 分页查询
		private final int mPageVolume = 20;
		/**
		 * Number of pages already loaded, which is also the index of the next page to query: 0
		 * before the first load and 1 after initData.
		 */
		private int mPage = 0;

		// 底部更多
		private ProgressBar progressBar;
		private TextView textView;
		private HeaderBar bar;

		private RelativeLayout rlButtom;
		private TextView tvNum;
		private TextView tvDelete;
		private TextView tvAll;
		
		 /**
		  * Request code handled in onActivityResult. It must differ from Main2Activity.capture,
		  * because both are case labels of the same switch.
		  */
		 public static final int requestCode_result=1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_history, null);
			return mView;
		}

		@Override
		protected void initData() {
			mList = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
			mPage++;
			// The edit state is static on the adapter class and outlives this fragment, so every
			// load resets it to 0, meaning not editing.
			HistoryAdapter.state=0;
			rlButtom.setVisibility(View.GONE);
			if(mList==null || mList.size()==0){
			    bar.top_right_btn.setText("");
			}
			// The adapter gets this fragment as well as the list as currently loaded.
			mAdapter = new HistoryAdapter(getActivity(), this,mList, mSwipeListView);
			mSwipeListView.setAdapter(mAdapter);
			mSwipeListView.setEmptyView(findViewWithId(R.id.empty));
		}

		@Override
		protected void initView() {
			rlButtom = findViewWithId(R.id.rl_buttom);
			rlButtom.setOnClickListener(this);
			tvNum = findViewWithId(R.id.tv_num);

			tvDelete = findViewWithId(R.id.tv_delete);
			tvDelete.setOnClickListener(this);

			tvAll = findViewWithId(R.id.tv_all);
			tvAll.setOnClickListener(this);

			bar = findViewWithId(R.id.header);
			mSwipeListView = findViewWithId(R.id.lv_history);
		}

		@Override
		protected void bindView() {
			bar.setTitle("扫码足迹");
			bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu, 0, 0, 0);
			// The cast requires the fragment to be hosted by Main2Activity.
			bar.back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((Main2Activity)getActivity()).OpenLeftMenu();
				}
			});

			// The delete icon in the header shows only when the first page returned rows.
			if(mList!=null && mList.size()!=0){
			    bar.top_right_img.setVisibility(View.VISIBLE);
			}else{
			    bar.top_right_img.setVisibility(View.GONE);
			}
			bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
			bar.top_right_img.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// A non-zero state means edit mode, and this tap deletes the selected rows.
                	// Otherwise the tap enters edit mode and shows the bottom bar.
                	if(HistoryAdapter.state!=0){
                		//编辑状态，就可以删除
                		HistoryDao dao = new HistoryDao(new UserOpenHelper(getActivity()));
						// Each row tagged 1 is a selected row and is deleted by its barcode.
						for (ProductInfo o : mList) {
							if (o.getTag() == 1) {
								dao.delete(o.getProductBarcode());
							}
						}
                		mPage= 0;
						mList = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
						// Nulling the adapter makes updateListView build a new one around the
						// freshly queried list, because the old adapter still holds the replaced
						// list object. mPage ends at 1 because only page 0 was reloaded.
						mAdapter = null;
						mPage ++;
						updateListView();
						HistoryAdapter.state=0;
						mAdapter.notifyDataSetChanged();
						rlButtom.setVisibility(View.GONE);
						bar.top_right_img.setImageResource(R.drawable.icon_code_delete);
						if(mList==null || mList.size()==0){
						    bar.top_right_img.setVisibility(View.GONE);
						}
                	}else{
                		HistoryAdapter.state=1;
                        mAdapter.notifyDataSetChanged();
                        rlButtom.setVisibility(View.VISIBLE);
                        bar.top_right_img.setImageResource(R.drawable.icon_code_delete_edit);
                	}
                	
                }
            });
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// Each row gets a single swipe action, a delete item 90 dp wide.
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
					// set width of an option (px)
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);

				}
			};

			View footView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null, false);
			progressBar = (ProgressBar) footView.findViewById(R.id.pb_footer_more);
			textView = (TextView) footView.findViewById(R.id.tv_load_more);

			// Looks one page ahead to choose the footer text. The load-more prompt shows only when
			// a further page has rows; otherwise the text is blank.
			List<ProductInfo> moreList = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
			if (moreList.size() > 0) {
				progressBar.setVisibility(View.GONE);
				textView.setText(R.string.load_more_data);
			} else {
				progressBar.setVisibility(View.GONE);
				textView.setText("");
			}

			// Add footer view to the end of list view
			mSwipeListView.addFooterView(footView, null, false);
			// set creator
			mSwipeListView.setMenuCreator(creator);
			// listener menu item click event
			mSwipeListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The database row and the in-memory row are both removed, and the stored row
					// that moves up into the loaded pages is added, so the next page starts where it
					// did. Position matches mList because the footer sits after all data rows.
					new HistoryDao(new UserOpenHelper(getActivity())).delete(mList.get(position).getProductBarcode());
					mList.remove(position);
					mList.addAll(new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mList.size(), 1));
					updateListView();
					return false;
				}
			});

			// Item被点击
			mSwipeListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtil.d(TAG, "position=" + position + " item被点击了");
					ProductInfo o = mList.get(position);
				}
			});

			// list view listener to refresh
			mSwipeListView.setOnScrollListener(new OnScrollListener() {
				// Adapter position of the last visible data row, kept current by onScroll and read
				// when scrolling stops.
				private int lastItemIndex;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 当不滚动时
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						// 判断是否滚动到底部
						if (lastItemIndex == mAdapter.getCount() - 1) {
							// Reached only when scrolling stops with the last loaded data row on
							// screen. With 20 rows loaded, that means lastItemIndex is 19.
							LogUtil.i(TAG, "onScrollStateChanged");
							progressBar.setVisibility(View.VISIBLE);
							textView.setText(R.string.loading_more_data);

							// 在数据库中查询20条数据
							List<ProductInfo> moreList = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
							mPage ++;
							// New rows are appended to the same list object the adapter holds, so
							// notifyDataSetChanged is enough here.
							mList.addAll(moreList);
							mAdapter.notifyDataSetChanged();

							// 再次查询20条数据，如果为0，则没有数据，不显示
							List<ProductInfo> moreList2 = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
							if (moreList2.size() > 0) {
								progressBar.setVisibility(View.GONE);
								textView.setText(R.string.load_more_data);
							} else {
								progressBar.setVisibility(View.GONE);
								textView.setText("");
							}
							// The header delete icon follows whether any rows are loaded.
							if(mList==null || mList.size()==0){
							    bar.top_right_img.setVisibility(View.GONE);
							}else{
							    bar.top_right_img.setVisibility(View.VISIBLE);
							}
						}
					}
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Subtracts one extra to step over the footer. With 20 data rows, the footer
					// sits at position 20; if rows 5 to 20 are visible (16 items), 5 + 16 - 2
					// gives 19, the last data row.
					lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
				}
			});
		}

		/**
		 * 接收返回数据
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    switch (requestCode) {
		    case requestCode_result:
		        // The whole history is reloaded rather than paged, replacing whatever pages were
		        // shown, and the page moves past every record.
		        mList = new HistoryDao(new UserOpenHelper(getActivity())).findAll();
		        // Rounds up to whole pages: 45 records give (45 + 19) / 20 = 3, and an empty
		        // history gives 0.
		        mPage = (mList.size() + mPageVolume - 1) / mPageVolume;
		        // mList now refers to a different object, so the existing adapter is handed the
		        // new list before refreshing.
		        mAdapter.setmList(mList);
		        mAdapter.notifyDataSetChanged();
		        break;
		    case Main2Activity.capture:
		        mList = new HistoryDao(new UserOpenHelper(getActivity())).findAll();
		        mPage = (mList.size() + mPageVolume - 1) / mPageVolume;
		        mAdapter.setmList(mList);
		        mAdapter.notifyDataSetChanged();
		        if(mList==null || mList.size()==0){
		            bar.top_right_img.setVisibility(View.GONE);
		        }else{
		            bar.top_right_img.setVisibility(View.VISIBLE);
		        }
		        break;
		    default:
		        break;
		    }
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		protected void updateListView() {
			// A null adapter means the list object was replaced, so a new adapter is built around
			// the current mList. Otherwise the existing adapter only refreshes.
			if (mAdapter == null) {
				mAdapter = new HistoryAdapter(getActivity(), this,mList, mSwipeListView);
				mSwipeListView.setAdapter(mAdapter);
				mSwipeListView.setEmptyView(findViewWithId(R.id.empty));
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

		private int dp2px(int dp) {
			// Converts dp to px using the screen density, truncating to int. For example, 90 dp at
			// density 2.0 gives 180 px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		public void update() {
			// Counts the rows tagged 1 and shows the count in the bottom bar. The delete button
			// turns grey with the disabled icon at zero and white with the active icon otherwise.
			int count = 0;
			for (ProductInfo o : mList) {
				if (o.getTag() == 1) {
					count++;
				}
			}
			tvNum.setText("已选择" + count + "条");
			if (count == 0) {
				tvDelete.setTextColor(Color.rgb(0x62, 0x62, 0x62));
				tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nodelete), null, null,
						null);
				tvDelete.setCompoundDrawablePadding(10);
			} else {
				tvDelete.setTextColor(Color.WHITE);
				tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_isdelete), null, null,
						null);
				tvDelete.setCompoundDrawablePadding(10);
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_buttom:
				// 全选
				if (HistoryAdapter.all == 0 || HistoryAdapter.all == 2) {
					HistoryAdapter.all = 1;
					mAdapter.notifyDataSetChanged();
					tvAll.setTextColor(Color.WHITE);
					tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null,
							null);
				} else {
					HistoryAdapter.all = 0;
					mAdapter.notifyDataSetChanged();
					tvAll.setTextColor(Color.rgb(0xc5, 0xc5, 0xc5));
					tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null,
							null);
				}
				break;
			case R.id.tv_delete:
				// Same bulk delete as the header icon in edit mode. Page 0 is then reloaded into a
				// new adapter and edit mode ends.
				HistoryDao dao = new HistoryDao(new UserOpenHelper(getActivity()));
				for (ProductInfo o : mList) {
					if (o.getTag() == 1) {
						dao.delete(o.getProductBarcode());
					}
				}
				mPage = 0;
				mList = new HistoryDao(new UserOpenHelper(getActivity())).queryByPage(mPage, mPageVolume);
				mAdapter = null;
				
				mPage=mPage+1;
				updateListView();
				HistoryAdapter.state=0;
				mAdapter.notifyDataSetChanged();
				rlButtom.setVisibility(View.GONE);
				bar.top_right_btn.setText("编辑");
				// The header button text is cleared when no rows remain after the delete.
				if(mList==null || mList.size()==0){
				    bar.top_right_btn.setText("");
				}
				break;
			case R.id.tv_all:
				// 全选
				if (HistoryAdapter.all == 0 || HistoryAdapter.all == 2) {
					HistoryAdapter.all = 1;
					mAdapter.notifyDataSetChanged();
					tvAll.setTextColor(Color.WHITE);
					tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check), null, null,
							null);
				} else {
					HistoryAdapter.all = 0;
					mAdapter.notifyDataSetChanged();
					tvAll.setTextColor(Color.rgb(0xc5, 0xc5, 0xc5));
					tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.code_white_check_no), null, null,
							null);
				}
				break;
			}
		}

	}
