/*
 * Builds the home screen: a header bar, a list whose header row holds a banner slideshow and four
 * shortcut tiles, and below it news items fetched from NetServer. initView finds the views and
 * attaches the header to the list. initData dereferences bar and ssv, so it needs initView to have
 * run first; it styles the bar and sets the slide click callback. bindView creates the adapter
 * over newsList, wires the listeners and sends the first banner and news requests, whose replies
 * rewrite bannerList and newsList. A result from KnowActivity increments pp on matching news
 * items.
 */
package com.pelredor.bdp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.BannerActivity;
import com.pelredor.bdp.activities.BrandActivity;
import com.pelredor.bdp.activities.CaptureActivity;
import com.pelredor.bdp.activities.CodeFactoryActivity;
import com.pelredor.bdp.activities.KnowActivity;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.activities.WebViewActivity;
import com.pelredor.bdp.adapters.NewsAdapter;
import com.pelredor.bdp.bean.Banner;
import com.pelredor.bdp.bean.News;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.CustomListView;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	private ImageView iv1, iv2, iv3, iv4;
	private LinearLayout ly1, ly2, ly3, ly4;
	private HeaderBar bar;
	private TextView tv1, tv2, tv3, tv4;
	private CustomListView lvdata;
	/**
	 * Page number sent to getNews: it starts at 1, pull-to-refresh resets it to 1, and a failed
	 * news request lowers it by one.
	 */
	private int mPage = 1;
	/**
	 * Items requested per page, fixed at 3.
	 */
	private final int mPageVolume = 3;

	private List<Banner> bannerList;
	private SlideShowView ssv;
	private List<News> newsList;
	private NewsAdapter adapter;
	/**
	 * When true, getNews appends the arriving page; when false it replaces the list. onRefresh
	 * sets it to false and nothing shown sets it to true, so successful non-empty replies replace
	 * the list.
	 */
	private boolean more = false;
	/**
	 * Holds the item field of the latest news reply.
	 */
	private int counts;
	public int GOOD = 1001;
	/**
	 * Last value passed to getNews: 0 on the first request, then 1 after any successful reply.
	 */
	private int type = 0;
	public RelativeLayout rlShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the XML root's layout parameters are not resolved against
		// the container; the view is kept in mView for findViewWithId.
		mView = inflater.inflate(R.layout.fragment_main, null);
		return mView;
	}

	@Override
	protected void initData() {
		bar.setTitle("扫码兽");
		bannerList = new ArrayList<Banner>();
		bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu, 0,
				0, 0);
		bar.top_right_img.setVisibility(View.VISIBLE);
		bar.top_right_img.setImageResource(R.drawable.icon_scan);
		newsList = new ArrayList<News>();
		// Runs when a slide is tapped; position indexes bannerList, so it must match the list last
		// passed to ssv.setBanner.
		ssv.myCallBack = new SlideShowView.OnBranchClickListener() {
			@Override
			public void OnBranchClick(int position) {
				Banner banner = bannerList.get(position);
				Intent intent = new Intent();
				String username = BDPApplication.getCurrentUser() == null ? ""
						: BDPApplication.getCurrentUser().getUsername();
				// The current username is appended, encoded, as a query parameter, or an empty value
				// when no user is logged in; after "&" when the link already has a query.
				intent.putExtra("url", banner.getUrl() + (banner.getUrl().contains("?") ? "&" : "?")
						+ "username=" + Uri.encode(username)); // url
																			// webview加载
				intent.putExtra("shareUrl", banner.getShare_url()); // 分享url
				intent.putExtra("title", banner.getTitle()); // 标题
				intent.putExtra("iconUrl", banner.getIcon_url()); // 标题旁图标url
				intent.putExtra("shareTitle", banner.getShare_title());// 分享标题
				intent.putExtra("shareContent", banner.getShare_content());// 分享简介
				intent.putExtra("isCount", banner.getIs_count()); // 是否计数
				intent.putExtra("mtype", banner.getType()); // 计数类型
				intent.putExtra("id", banner.getId());
				// isShare is true for every banner, whatever the banner's own data says.
				intent.putExtra("isShare", true);
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
			}
		};

	}

	@Override
	protected void initView() {
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.layout_main_header, null);
		// This lookup in mView is replaced below by the one in the inflated header, so the
		// header's slideshow gets the banners and the click callback.
		ssv = findViewWithId(R.id.slideshowview);
		bar = findViewWithId(R.id.header);

		// The header's children are looked up in the header view itself, because it is not yet
		// attached to mView.
		ly1 = (LinearLayout) header.findViewById(R.id.ll_l1);
		iv1 = (ImageView) header.findViewById(R.id.iv_main1);
		ssv = (SlideShowView) header.findViewById(R.id.slideshowview);
		tv1 = (TextView) header.findViewById(R.id.tv_1);
		ly2 = (LinearLayout) header.findViewById(R.id.ll_l2);
		iv2 = (ImageView) header.findViewById(R.id.iv_main2);
		tv2 = (TextView) header.findViewById(R.id.tv_2);
		ly3 = (LinearLayout) header.findViewById(R.id.ll_l3);
		iv3 = (ImageView) header.findViewById(R.id.iv_main3);
		tv3 = (TextView) header.findViewById(R.id.tv_3);
		ly4 = (LinearLayout) header.findViewById(R.id.ll_l4);
		iv4 = (ImageView) header.findViewById(R.id.iv_main4);
		tv4 = (TextView) header.findViewById(R.id.tv_4);
		lvdata = findViewWithId(R.id.xlv_data);
		rlShow = findViewWithId(R.id.rl_show);
		// The header becomes the list's first row, so it scrolls with the news items.
		lvdata.addHeaderView(header);
		// With pull-up loading off and onLoadMore empty, new pages come only through refresh,
		// which asks for page 1.
		lvdata.setPullLoadEnable(false);// 设置不可上拉
		lvdata.setFooterDividersEnabled(false);// 设置footer的下划线不可见

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void bindView() {
		// The adapter wraps newsList itself; getNews changes that same list in place and then
		// notifies, so assigning a new list to the field would detach it from the adapter.
		adapter = new NewsAdapter(getActivity(), newsList);
		lvdata.setAdapter(adapter);
		//引导
		if(!SPUtil.getBoolean(CommonConstant.show_yindao_main)){
			rlShow.setVisibility(View.VISIBLE);
			SPUtil.saveboolean(CommonConstant.show_yindao_main, true);
		}
		rlShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 控件坐标
				int[] location = new int[2];
				iv2.getLocationOnScreen(location);
				System.out.println("x:" + location[0]);
				System.out.println("y:" + location[1]);
				int x = location[0];
				int y = location[1];

				ImageView iv = new ImageView(getActivity());
				iv.setImageDrawable(getResources().getDrawable(R.drawable.intro_2));// 设置张图片
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
				params.setMargins(x+iv2.getWidth()/2-1, y-iv2.getHeight()/3+2, 0, 0);
	
				iv.setLayoutParams(params);
				rlShow.addView(iv);
				// The overlay hides once it holds more than two children, counting both its layout
				// children and the images added by taps.
				if(rlShow.getChildCount()>2){
					rlShow.setVisibility(View.GONE);
				}
			}
	
		});
		bar.top_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_capture = new Intent(getActivity(),
						CaptureActivity.class);
				startActivity(intent_capture);
			}
		});

		// The tile turns to its pressed colours on DOWN and back on any other action except MOVE,
		// such as UP or CANCEL. Returning false leaves the event unconsumed, so the click listener
		// still fires.
		ly1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ly1.setBackgroundColor(getResources().getColor(
							R.color.main_bg));
					iv1.setImageResource(R.drawable.ic_main_1p);
					tv1.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// keep the pressed look while moving
				} else {
					ly1.setBackgroundColor(getResources()
							.getColor(R.color.white));
					iv1.setImageResource(R.drawable.ic_main_1);
					tv1.setTextColor(Color.BLACK);

				}

				return false;
			}
		});

		ly1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BrandActivity.class));
			}
		});

		// Same pressed-state handling as the first tile, for the second tile.
		ly2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ly2.setBackgroundColor(getResources().getColor(
							R.color.main_bg));
					iv2.setImageResource(R.drawable.ic_main_2p);
					tv2.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// keep the pressed look while moving
				} else {
					ly2.setBackgroundColor(getResources()
							.getColor(R.color.white));
					iv2.setImageResource(R.drawable.ic_main_2);
					tv2.setTextColor(Color.BLACK);

				}

				return false;
			}
		});
		ly2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), KnowActivity.class));
			}
		});

		// Same pressed-state handling as the first tile, for the third tile.
		ly3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ly3.setBackgroundColor(getResources().getColor(
							R.color.main_bg));
					iv3.setImageResource(R.drawable.ic_main_3p);
					tv3.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// keep the pressed look while moving
				} else {
					ly3.setBackgroundColor(getResources()
							.getColor(R.color.white));
					iv3.setImageResource(R.drawable.ic_main_3);
					tv3.setTextColor(Color.BLACK);

				}

				return false;
			}
		});
		ly3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CodeFactoryActivity.class));
			}
		});

		// Same pressed-state handling as the first tile, for the fourth tile.
		ly4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ly4.setBackgroundColor(getResources().getColor(
							R.color.main_bg));
					iv4.setImageResource(R.drawable.ic_main_4p);
					tv4.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// keep the pressed look while moving
				} else {
					ly4.setBackgroundColor(getResources()
							.getColor(R.color.white));
					iv4.setImageResource(R.drawable.ic_main_4);
					tv4.setTextColor(Color.BLACK);

				}

				return false;
			}
		});
		ly4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BannerActivity.class));
			}
		});
		// The menu button casts the host to Main2Activity, so this fragment must be hosted by that
		// activity or the tap throws ClassCastException.
		bar.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main2Activity) getActivity()).OpenLeftMenu();
			}
		});

		// Only status "0" with dynamic_show_page_version "1" replaces bannerList and the
		// slideshow. Any other reply, a missing key caught as JSONException, or a network error
		// leaves the current banners in place.
		NetServer.getInstance(getActivity()).getBanner("", 0,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String status = json.getString("status");
							if ("0".equals(status)) {
								String dynamic_show_page_version = json
										.getString("dynamic_show_page_version");
								if ("1".equals(dynamic_show_page_version)) {
									bannerList = JsonUtil.convertJsonToList(
											json.getString("dynamic_show_page"),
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
					public void onErrorResponse(VolleyError arg0) {

					}
				});

		// Pull-to-refresh resets paging to page 1 in replace mode, reloads news and repeats the
		// banner request with the same handling as the initial one.
		lvdata.setXListViewListener(new CustomListView.IXListViewListener() {
			@Override
			public void onRefresh() {

				more = false;
				mPage = 1;
				getNews();
				NetServer.getInstance(getActivity()).getBanner("", 0,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								JSONObject json;
								try {
									json = new JSONObject(response);
									String status = json.getString("status");
									if ("0".equals(status)) {
										String dynamic_show_page_version = json
												.getString("dynamic_show_page_version");
										if ("1"
												.equals(dynamic_show_page_version)) {
											bannerList = JsonUtil
													.convertJsonToList(
															json.getString("dynamic_show_page"),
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
							public void onErrorResponse(VolleyError arg0) {

							}
						});

			}

			@Override
			public void onLoadMore() {

			}
		});
		// First news load, sent with mPage 1 and type 0.
		getNews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only GOOD results that carry data are handled. The id extra must parse as an int, or
		// Integer.parseInt throws NumberFormatException. Each item with that id, duplicates
		// included, gets pp raised by one before the list redraws.
		if (requestCode == KnowActivity.GOOD && data != null) {
			String id = data.getStringExtra("id");
			for (News news : newsList) {
				if (news.getId() == Integer.parseInt(id)) {
					news.setPp(news.getPp() + 1);
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * load a page of news into the list
	 */
	private void getNews() {
		// Asks for page mPage of mPageVolume items; the third argument is fixed at 0.
		NetServer.getInstance(getActivity()).getNews(mPage, mPageVolume, 0,
				type, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply switches type to 1 for later requests, and both list
						// indicators stop before parsing.
						type=1;
						lvdata.stopRefresh();
						lvdata.stopLoadMore();
						com.alibaba.fastjson.JSONObject responseObject = JSON
								.parseObject(response);
						JSONArray jsonArray = responseObject
								.getJSONArray("news_list");
						counts = responseObject.getIntValue("item");
						if (jsonArray != null) {
							List<News> lists = JsonUtil.convertJsonToList(
									jsonArray.toJSONString(), News.class);
							// A missing or empty news_list keeps the current items on screen
							// instead of clearing them.
							if (lists != null && lists.size() > 0) {
								if (more) {
									newsList.addAll(lists);
								} else {
									// Replace mode clears first, so after a refresh the list holds
									// exactly the new page.
									newsList.clear();
									newsList.addAll(0, lists);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failure lowers mPage by one, e.g. from 1 to 0, and stops both
						// indicators; the list keeps its current items.
						mPage--;
						lvdata.stopRefresh();
						lvdata.stopLoadMore();
					}
				});
	}

}
