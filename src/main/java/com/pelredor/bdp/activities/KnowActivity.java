/*
 * Shows the safety encyclopedia screen: a paged news list with a banner slideshow as its list
 * header. onCreate finds the views first, because initData and bindView use them. bindView then
 * requests the banners once and the first news page. Pull-to-refresh reloads page 1 and replaces
 * the list, while load-more fetches the next page and appends it. The shared response handler uses
 * more to choose between appending and replacing, and mPage to know which page was asked for.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.adapters.KnowAdapter;
import com.pelredor.bdp.bean.Banner;
import com.pelredor.bdp.bean.News;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.SlideShowView;
import com.pelredor.bdp.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全百科
 * 
 */
public class KnowActivity extends BaseActivity {

	private HeaderBar bar;
	private View header;
	private XListView lvdata;
	// 轮播图数据
	private List<Banner> bannerList;
	private List<News> newsList;
	private KnowAdapter adapter;
	/**
	 * One-based page number; each page asks for mPageVolume (9) items.
	 */
	private int mPage = 1;
	private final int mPageVolume = 9;
	/**
	 * The server's total item count, "items", used to decide whether load-more stays enabled.
	 */
	private int counts;
	/**
	 * True while the pending response should be appended rather than replace the list.
	 */
	private boolean more = false;
	/**
	 * Request code that onActivityResult matches to raise an item's count.
	 */
	public static int GOOD = 1001;

	private SlideShowView ssv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know);

		initView();
		initData();
		bindView();
	}

	protected void initData() {
		bar.setTitle("安全百科");
		newsList = new ArrayList<News>();
		bannerList = new ArrayList<Banner>();
		adapter = new KnowAdapter(this, newsList);

		ssv.myCallBack = new SlideShowView.OnBranchClickListener() {

			@Override
			public void OnBranchClick(int position) {
				// position indexes bannerList, which the banner response replaces.
				Banner banner = bannerList.get(position);
				Intent intent = new Intent();
				// An empty username is sent when nobody is logged in.
				String username = BDPApplication.getCurrentUser() == null ? "" : BDPApplication.getCurrentUser()
						.getUsername();
				intent.putExtra("url", banner.getUrl()+"?username="+username);
				intent.putExtra("shareUrl", banner.getShare_url());
				intent.putExtra("title", banner.getTitle());
				intent.putExtra("iconUrl", banner.getIcon_url());
				intent.putExtra("shareTitle", banner.getShare_title());
				intent.putExtra("shareContent", banner.getShare_content());
				intent.putExtra("isShare", true);
				intent.setClass(KnowActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		};
		lvdata.setAdapter(adapter);
	}

	protected void initView() {
		bar = (HeaderBar) this.findViewById(R.id.header);
		lvdata = (XListView) this.findViewById(R.id.xlv_data);
		header = getLayoutInflater().inflate(R.layout.layout_banner_header, null);
		ssv = (SlideShowView) header.findViewById(R.id.slideshowview);
	}

	protected void bindView() {
		lvdata.addHeaderView(header);
		NetServer.getInstance(this).getBanner("", 1, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					// Banners are shown only for status "0" and page version "1"; otherwise, and
					// on a network error, the slideshow stays as it was.
					if ("0".equals(status)) {
						String version = jsonObject.getString("dynamic_show_page_version");
						if ("1".equals(version)) {
							bannerList = JsonUtil.convertJsonToList(jsonObject.getString("dynamic_show_page"),
									Banner.class);
							ssv.setBanner(bannerList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		getNews();
		lvdata.setPullLoadEnable(true);
		lvdata.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mPage = 1;
				more = false;
				getNews();
			}

			@Override
			public void onLoadMore() {
				more = true;
				// The page is advanced before the request; the error listener steps it back.
				mPage++;
				getNews();
			}
		});
	}

	private void getNews() {
		NetServer.getInstance(this).getNews(mPage, mPageVolume, 1, 0, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				com.alibaba.fastjson.JSONObject responseObject = JSON.parseObject(response);
				JSONArray jsonArray = responseObject.getJSONArray("news_list");
				// If "items" is missing, fastjson gives 0, which disables load-more below.
				counts = responseObject.getIntValue("items");
				// Without "news_list" nothing changes, and the loading indicators are not stopped.
				if (jsonArray != null) {
					List<News> list = JsonUtil.convertJsonToList(jsonArray.toJSONString(), News.class);
					if (more) {
						newsList.addAll(list);
					} else {
						newsList.clear();
						newsList.addAll(0, list);
					}
					// E.g. with 20 items, page 1 leaves 9 < 20 so load-more stays on; page 3
					// brings the list to 20 and turns it off.
					if (counts > newsList.size()) {
						lvdata.setPullLoadEnable(true);
					} else {
						lvdata.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
					lvdata.stopLoadMore();
					lvdata.stopRefresh();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// 只有加载更多失败时才回退页码
				if (more) {
					mPage--;
				}
				lvdata.stopLoadMore();
				lvdata.stopRefresh();

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned "id" extra is parsed as an int, and every news item with that id gets its
		// pp count raised by one.
		if (requestCode == GOOD) {
			if (data != null) {
				String id = data.getStringExtra("id");
				for (News news : newsList) {
					if (news.getId() == Integer.parseInt(id)) {
						news.setPp(news.getPp() + 1);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Performs the same steps as the list's load-more and refresh callbacks.
	 */
	public void onLoad() {
		more = true;
		mPage++;
		getNews();
	}

	public void onRefresh() {
		more = false;
		mPage = 1;
		getNews();
	}
}
