/*
 * Shows the stored product history in a swipeable list, reading it from the database 20 rows at a
 * time and appending the next page when scrolling stops on the last row. Each row can be swiped to
 * delete it. An action bar button switches an edit mode that shows a bottom bar for deleting
 * tagged rows in bulk or toggling select-all. mList holds the loaded rows and mPage holds the
 * index of the next page to read; the adapter also gets them. The static HistoryAdapter.state and
 * HistoryAdapter.all flags carry edit and select-all mode, and the adapter is refreshed after each
 * change.
 */
package com.pelredor.bdp.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.HistoryAdapter;
import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录页面
 */
public class HistoryActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "HistoryActivity";
    private SwipeMenuListView mSwipeListView;
    /**
     * 用于展示历史数据
     */
    private List<ProductInfo> mList = new ArrayList<ProductInfo>();
    private HistoryAdapter mAdapter;
    /**
     * Request code matched in onActivityResult to reload the whole history on return from the
     * detail page.
     */
    public static final int requestCode_result = 1;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Index of the next page to query. It is 0 before initData and 1 after it, and each page
     * loaded through scrolling raises it by one.
     */
    private int mPage = 0;
    private final int mPageVolume = 20;//每页加载的item数量
    private ActionBar actionBar;
    private TextView actionbarUp, actionbarClear, actionbarTitle;
    private RelativeLayout rlButtom;
    private TextView tvDelete;
    private TextView tvNum;
    private TextView tvAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.activity_history);
        //添加actionbar
        actionBar = getActionBar();
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_history_or_collection, null);
        actionbarUp = (TextView) view.findViewById(R.id.actionbar_up);
        actionbarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionbarTitle.setText("历史记录");
        actionbarClear = (TextView) view.findViewById(R.id.actionbar_action_clear);
        actionBar.setDisplayShowCustomEnabled(true);// 必要
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        actionBar.setCustomView(view, lp);// 必要
        getActionBar().setTitle("");// 标题设置成null时才显示自定义View
        getActionBar().setDisplayShowHomeEnabled(false);// 不显示图标
        actionbarUp.setOnClickListener(this);
        actionbarClear.setText("编辑");
        actionbarClear.setOnClickListener(this);
        rlButtom = (RelativeLayout) findViewById(R.id.rl_buttom);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvAll.setOnClickListener(this);
        // Order matters here. initData uses rlButtom and actionbarClear found above and advances
        // mPage. initView then probes the page at the new mPage to set the footer text.
        // updateListView needs mSwipeListView, which initView looks up.
        initData();
        initView();
        updateListView();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化数据,根据页数和分页量加载一页的数据
     */
    private void initData() {
        HistoryDao historyDao = new HistoryDao(new UserOpenHelper(this));
        mList = historyDao.queryByPage(mPage, mPageVolume);
        mPage++;
        // Starts outside edit mode. onClick reads 0 as "not editing", so the next press on the
        // edit button enters edit mode.
        HistoryAdapter.state = 0;
        rlButtom.setVisibility(View.GONE);
        // With no history at all, the edit button's text is blanked, leaving nothing to select.
        if (mList == null || mList.size() == 0) {
            actionbarClear.setText("");
        }
    }

    /**
     * 初始化列表的view
     */
    private void initView() {
        mSwipeListView = (SwipeMenuListView) findViewById(R.id.lv_history);
        /*
         * 为滑动列表设置一个创造者来添加菜单条目
         */
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // 90 dp is turned into pixels for the current screen, so the swipe button keeps
                // the same physical width on every density.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // 定义的加载更多布局
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_more, null, false);
        progressBar = (ProgressBar) footer.findViewById(R.id.pb_footer_more);
        textView = (TextView) footer.findViewById(R.id.tv_load_more);
        //初始化没有数据的情况
        HistoryDao historyDao = new HistoryDao(new UserOpenHelper(this));
        // Runs after initData, so mPage is already 1 and this reads the second page. It decides
        // whether the footer first says there is more data or no more data.
        List<ProductInfo> tempList = historyDao.queryByPage(mPage, mPageVolume);
        if (tempList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            textView.setText(R.string.load_more_data);
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setText(R.string.no_more_data);
        }
        // The footer is added before updateListView sets the adapter, as older Android versions
        // require. Passing false makes it unselectable.
        mSwipeListView.addFooterView(footer, null, false);
        mSwipeListView.setMenuCreator(creator);
        //滑动菜单点击的事件处理
        mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                HistoryDao historyDao = new HistoryDao(new UserOpenHelper(HistoryActivity.this));
                // The row is deleted from the database by barcode first, then from mList, so the
                // list matches the stored data. The stored row that moves up into the loaded pages
                // is added, so the next page starts where it did.
                historyDao.delete(mList.get(position).getProductBarcode());
                mList.remove(position);
                // Example: with 20 rows loaded, deleting one leaves 19. Asking for page 19 with a
                // page size of 1 fetches the single row just after the 19 still loaded.
                mList.addAll(historyDao.queryByPage(mList.size(), 1));
                updateListView();
                // Returning false lets the library close the swipe menu after the click.
                return false;
            }
        });

        //历史记录某一条目的点击事件处理
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "position=" + position + " item被点击了");
                ProductInfo commodityInfo = mList.get(position);
            }
        });

        //加载更多的处理
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading only starts once scrolling has come to rest and the last visible data
                // row is the adapter's last item. Example: firstVisibleItem 10 and
                // visibleItemCount 11 (footer included) give lastItemIndex 19. With 20 items, 19
                // equals 20 - 1, so the next page is fetched.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == mAdapter.getCount() - 1) {
                    LogUtil.i(TAG, "onScrollStateChanged");
                    // 加载更多
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setText(R.string.loading_more_data);
                    HistoryDao historyDao = new HistoryDao(new UserOpenHelper(HistoryActivity.this));
                    // The page at mPage is appended and mPage is then advanced. The following page
                    // is then read ahead, only to choose the footer text, so the footer says "no
                    // more" as soon as the data runs out.
                    List<ProductInfo> temp = historyDao.queryByPage(mPage, mPageVolume);
                    mPage++;
                    mList.addAll(temp);
                    mAdapter.notifyDataSetChanged();
                    //检测下一页是否还有数据
                    List<ProductInfo> tempList = new HistoryDao(new UserOpenHelper(HistoryActivity.this))
                            .queryByPage(mPage, mPageVolume);
                    if (tempList.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        textView.setText(R.string.load_more_data);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        textView.setText(R.string.no_more_data);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // visibleItemCount includes the footer view, so a second 1 is subtracted to get
                // the index of the last visible data row.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;  //减1为了去掉底部的FooterView
            }
        });
    }

    /*
     * 从详情页返回时重新加载历史记录
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCode_result://从详情页返回
                HistoryDao historyDao = new HistoryDao(new UserOpenHelper(this));
                // findAll replaces the paged list with every record; since mList is a new object,
                // the adapter must be given it before notifying. mPage moves past every record.
                mList = historyDao.findAll();
                // This is a ceiling division, so mPage points at the first page not yet covered.
                // Example: 45 records give (45 + 19) / 20 = 3, and the next scroll load asks for
                // page 3.
                mPage = (mList.size() + mPageVolume - 1) / mPageVolume;
                mAdapter.setmList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新历史搜索列表
     */
    protected void updateListView() {
        // The adapter is created once and bound to the list view together with the empty view.
        // Later calls only refresh it. The bulk delete sets mAdapter to null to force a new
        // adapter around its new list object.
        if (mAdapter == null) {
            mAdapter = new HistoryAdapter(this, mList, mSwipeListView);
            mSwipeListView.setAdapter(mAdapter);
            // The view with id empty is shown in place of the list while the adapter has no items.
            mSwipeListView.setEmptyView(findViewById(R.id.empty));
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics. Example: 90 dp at
     * density 2.0 gives 180 px, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity's own onPause and
        // onResume so that screen time is recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Counts rows whose tag is 1 across every loaded row, not just the visible ones. With zero
     * selected, the delete button takes the grey style and the no-delete icon; otherwise it turns
     * white with the delete icon.
     */
    public void update() {//计算有几个选中，并据此更新删除按钮的样式
        int count = 0;
        for (ProductInfo productInfo : mList) {
            if (productInfo.getTag() == 1) {
                count++;
            }
        }
        tvNum.setText("已选择" + count + "条");
        if (count == 0) {
            tvDelete.setTextColor(Color.rgb(98, 98, 98));
            tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nodelete), null, null, null);
            tvDelete.setCompoundDrawablePadding(10);
        } else {
            tvDelete.setTextColor(Color.WHITE);
            tvDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_isdelete), null, null, null);
            tvDelete.setCompoundDrawablePadding(10);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_up:
                finish();
                break;
            case R.id.actionbar_action_clear:
                // Flips the shared edit flag, then notifies the adapter so rows redraw for the new
                // mode. It also shows or hides the bottom bar and swaps the button label to match.
                if (HistoryAdapter.state == 0) {
                    HistoryAdapter.state = 1;
                    mAdapter.notifyDataSetChanged();
                    rlButtom.setVisibility(View.VISIBLE);
                    actionbarClear.setText("取消编辑");
                } else {
                    HistoryAdapter.state = 0;
                    mAdapter.notifyDataSetChanged();
                    rlButtom.setVisibility(View.GONE);
                    actionbarClear.setText("编辑");
                }
                break;
            case R.id.tv_delete:
                HistoryDao historyDao = new HistoryDao(new UserOpenHelper(this));
                // Only rows in mList can be deleted this way, matched by barcode in the database.
                // Afterwards the list is rebuilt from the first page rather than patched, so
                // paging starts again from mPage 0.
                for (ProductInfo productInfo : mList) {
                    if (productInfo.getTag() == 1) {
                        historyDao.delete(productInfo.getProductBarcode());
                    }
                }
                mPage = 0;
                mList = historyDao.queryByPage(mPage, mPageVolume);
                // mList is now a new object, so the old adapter is dropped. That makes
                // updateListView build a fresh adapter around the new list instead of only
                // notifying the old one.
                mAdapter = null;
                mPage++;
                updateListView();
                HistoryAdapter.state = 0;
                // The edit flag is reset after the new adapter exists, so notifying makes its rows
                // draw outside edit mode.
                mAdapter.notifyDataSetChanged();
                rlButtom.setVisibility(View.GONE);
                actionbarClear.setText("编辑");
                if (mList == null || mList.size() == 0) {
                    actionbarClear.setText("");
                }
                break;
            case R.id.tv_all:
                // Both 0 and 2 switch select-all on as 1, and 1 switches it off as 0. The adapter
                // is notified so rows reflect the new flag, and the button's color and check icon
                // are updated to match.
                if (HistoryAdapter.all == 0 || HistoryAdapter.all == 2) {
                    HistoryAdapter.all = 1;
                    mAdapter.notifyDataSetChanged();
                    tvAll.setTextColor(Color.WHITE);
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_check), null, null, null);

                } else {
                    HistoryAdapter.all = 0;
                    mAdapter.notifyDataSetChanged();
                    tvAll.setTextColor(Color.rgb(197, 197, 197));
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_nocheck), null, null, null);
                }
                break;
        }
    }
}
