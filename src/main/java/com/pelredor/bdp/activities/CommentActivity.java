/*
 * Shows the paged comment list for one product and lets the current user post a new comment.
 * bindView triggers the first load, while the list's refresh and load-more callbacks change the
 * shared mPage and more fields before calling getCommentList. The response handler uses more to
 * decide between replacing and appending rows in fbList, the list the adapter displays. A
 * successful post is added to the top of that same list locally, without reloading from the
 * server.
 */
package com.pelredor.bdp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.CommentAdapter;
import com.pelredor.bdp.bean.Comment;
import com.pelredor.bdp.bean.Product;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.StringUtils;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;
import com.pelredor.bdp.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentActivity extends BaseActivity {

	private HeaderBar bar;
	private Product product;
	XListView list;
	/**
	 * Backing list owned by this activity and shared with the adapter; it is always mutated in
	 * place and then announced with notifyDataSetChanged.
	 */
	private List<Comment> fbList;
	private EditText etValue;
	private TextView tvCommit;
	private CommentAdapter adapter;
	private MyProgressDialog mDialog;
	private int mPage = 1; // 当前页
	/**
	 * Page size sent with every request, so page n asks for rows (n-1)*10+1 through n*10.
	 */
	private final int mPageVolume = 10;
	/**
	 * True while the pending request is a load-more; tells the response handlers whether to append
	 * rows or to undo the page increment.
	 */
	private boolean more = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		initData();
		bindView();
	}

	protected void initData() {
		// The product passed under "data"; its code identifies whose comments are loaded and where
		// a new comment is posted.
		product = (Product) getIntent().getSerializableExtra("data");
		mDialog = new MyProgressDialog(this);
		fbList = new ArrayList<Comment>();
		adapter = new CommentAdapter(this, fbList);
		list.setAdapter(adapter);
	}

	protected void initView() {
		bar = (HeaderBar) findViewById(R.id.header);
		list = (XListView) findViewById(R.id.lv_data);
		etValue = (EditText) findViewById(R.id.et_value);
		tvCommit = (TextView) findViewById(R.id.tv_commit);

	}

	protected void bindView() {
		// The first load is treated as a refresh: page 1, replacing the list.
		more = false;
		mPage = 1;
		getCommentList();
		bar.setTitle("评论");
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty input never reaches the network; only a toast is shown.
				if (StringUtils.isEmpty(etValue.getText().toString())) {
					showToast("评论内容不能为空");
				} else {
					mDialog.show();
					NetServer.getInstance(CommentActivity.this).comment(
							product.getCode(),
							BDPApplication.getCurrentUser().getUsername(),
							etValue.getText().toString(),
							new Response.Listener<String>() {

								@Override
								public void onResponse(String result) {
									JSONObject objJson = JSON.parseObject(result);
									// Status "0" means the comment was stored, "1" that this user
									// already commented, and any other value a general failure.
									if ("0".equals(objJson.getString("status"))) {
										showToast("评论成功");
										// Builds the new comment locally from the input text and
										// the current user's nickname and portrait, dated today as
										// yyyy-MM-dd, so it appears at the top without another
										// request.
										Comment item = new Comment();
										item.setContent(etValue.getText()
												.toString());
										item.setNick(BDPApplication
												.getCurrentUser().getNickname());
										item.setPortrait(BDPApplication
												.getCurrentUser().getPortrait());

										SimpleDateFormat sDateFormat = new SimpleDateFormat(
												"yyyy-MM-dd");
										String date = sDateFormat
												.format(new Date());
										item.setCDate(date);

										fbList.add(0, item);
										adapter.notifyDataSetChanged();
										etValue.setText("");
										list.setSelection(0);
									} else if ("1".equals(objJson
											.getString("status"))) {
										showToast("不能重复评论");
									} else {
										showToast("评论失败");
									}
									// The dialog is dismissed after each of the three status
									// outcomes, and the error listener dismisses it too, so it
									// never stays open after a reply.
									mDialog.dismiss();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									mDialog.dismiss();
								}
							});
				}
			}
		});

		list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				more = false;
				mPage = 1;
				getCommentList();
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; the error listener steps it back if
				// this load fails.
				more = true;
				mPage = mPage + 1;
				getCommentList();
			}
		});

		list.setPullLoadEnable(true);
	}

	private void getCommentList() {
		NetServer.getInstance(CommentActivity.this).getComment(
				product.getCode(), mPage + "", mPageVolume + "",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject responseObject = JSON.parseObject(response);
						JSONArray array = responseObject
								.getJSONArray("comments_list");
						// The server's "items" value is compared with the rows loaded so far to
						// decide whether load-more stays enabled.
						int items = responseObject.getIntValue("items");
						if (array != null) {
							List<Comment> lists = JsonUtil.convertJsonToList(
									array.toJSONString(), Comment.class);
							// Load-more appends the page after the existing rows; a first load or
							// refresh discards the old rows and keeps only this page.
							if (more) {
								fbList.addAll(lists);
							} else {
								fbList.clear();
								fbList.addAll(0, lists);
							}
							// Example: items is 25. After pages 1 and 2 the list holds 20 rows,
							// fewer than 25, so load-more stays on; after page 3 it holds 25 and
							// load-more is turned off.
							if (fbList.size() < items) {
								list.setPullLoadEnable(true);
							} else {
								list.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							list.stopRefresh();
							list.stopLoadMore();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						list.stopRefresh();
						list.stopLoadMore();
						// Only a failed load-more steps back; a failed first load or refresh stays
						// on page 1.
						if (more) {
							mPage = mPage - 1;
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
