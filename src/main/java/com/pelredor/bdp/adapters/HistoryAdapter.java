/*
 * Binds scan-history rows (ProductInfo items) to a swipe list view, one row per scan, showing
 * name, barcode, a day label, a picture or type icon and a selection check. Two static flags
 * shared by every instance drive bulk selection: state shows the checks, and all clears, selects
 * or leaves each drawn row's tag, which the owning fragment or activity reads after update().
 * Tapping a row outside selection mode looks the code up through NetServer and opens a result
 * screen chosen by the returned type. The star button sends a focus add or remove request on a
 * worker thread, and MyHandler then applies the result to the item, the local focus table and the
 * button.
 */
package com.pelredor.bdp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.HistoryActivity;
import com.pelredor.bdp.activities.BarcodeResultActivity;
import com.pelredor.bdp.activities.BaseCodeResultActivity;
import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.fragments.HistoryFragment;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.views.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter {

	/**
	 * Backing rows, held by reference; positions in this list are the positions the list view, the
	 * listeners and the handler messages use.
	 */
	private List<ProductInfo> mList;

	private Activity context;

	private static final String TAG = "SwipterAdapter";

	/**
	 * 1 puts every row in selection mode, showing its check and making a tap toggle the row
	 * instead of opening it; any other value hides the checks. Static, so shared by all adapters.
	 */
	public static int state = 0;

	/**
	 * Bulk selection command read on every getView: 0 sets each drawn row's tag to 0, 1 sets each
	 * drawn row's tag to 1, and 2 (set by a row tap) leaves tags alone. Only rows that actually
	 * get drawn are changed.
	 */
	public static int all = 0;

	/**
	 * Shows a stub while loading, an empty icon for an empty URI and an error icon on failure,
	 * caching in memory and on disk.
	 */
	DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Map<String, Integer> type2Drawable = new HashMap<>();

	private SharedPreferences sp;

	private SwipeMenuListView mSwipeListView;

	private HistoryFragment fragment;

	private SharedPreferences sp_location;

	/**
	 * Location and user name are read once here and passed to codeAuth on row taps; missing keys
	 * give empty strings.
	 */
	private String longitude;

	private String latitude;

	private String username;

	/**
	 * Login flag read once at construction; it decides for the adapter's whole lifetime whether
	 * rows set up the star button.
	 */
	private boolean collectVisible;

	/** The older History screen: it gets the rows' selection instead of a fragment. */
	public HistoryAdapter(HistoryActivity context, List<ProductInfo> list, SwipeMenuListView listView) {
		// Delegates with a null fragment, so update() falls through to this activity.
		this(context, null, list, listView);
		this.activity = context;
	}

	/** Tells the screen that the rows' selection changed. */
	private void update() {
		if (fragment != null) {
			fragment.update();
		} else {
			activity.update();
		}
	}

	private HistoryActivity activity;

	public HistoryAdapter(Activity context, HistoryFragment fragment,
			List<ProductInfo> list, SwipeMenuListView mSwipeListView) {
		this.context = context;
		this.fragment = fragment;
		this.mSwipeListView = mSwipeListView;
		this.mList = list;
		sp = context.getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		collectVisible = sp.getBoolean("isLogin", false);
		sp_location = context.getSharedPreferences("location",
				Context.MODE_PRIVATE);
		longitude = sp_location.getString("location_Longitude", "");
		latitude = sp_location.getString("location_latitude", "");
		username = sp.getString("loginUser", "");
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductInfo info = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.package_row, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		// Recycled rows reuse the holder stored in the tag, so every per-row field below must be
		// set on each call or it keeps the previous row's state.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (!collectVisible) {
			viewHolder.ib_star.setVisibility(View.GONE);
		} else {
			viewHolder.ib_star.setVisibility(View.VISIBLE);
			viewHolder.ib_star.setSelected(mList.get(position).isStar());
			viewHolder.ib_star.setTag(mList.get(position));
			// The listener is set again on each bind, so a recycled button always acts on its
			// current position.
			viewHolder.ib_star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkStateUtil.checkNet(context)) {
						Toast.makeText(context, "无网络", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The button stays disabled until MyHandler handles a result message; if
						// the reply cannot be parsed as JSON, no message is sent.
						viewHolder.ib_star.setClickable(false);
						// Network I/O runs off the UI thread; the row's data is read by position
						// when the thread runs, not when the button was tapped.
						new Thread() {
							public void run() {
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss",
										Locale.getDefault());
								String timeStamp = format
										.format(new Date());
								String urlStr = PropertiesUtil
										.getServerUrl(context);
								final JSONObject object = new JSONObject();
								try {
									object.put("barcode", mList.get(
											position).getProductBarcode());
									object.put("username", sp.getString(
											"loginUser", ""));
									// "0" removes an existing focus, "1" adds one
									object.put("flag", mList
											.get(position).isStar() ? "0" : "1");
									object.put("mark", mList
											.get(position)
											.getType() == null ? "Barcode"
											: mList.get(position).getType());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolJson, object.toString()));
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolTimeStamp, timeStamp));
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolFormat, "json"));
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolApp_key,
										"YOUR_APP_KEY"));
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolSign,
										"YOUR_SIGN"));
								pairs.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolMethod,
										"bdps.ware.barcode.attention.add"));
								// Every pair is URL-encoded as UTF-8 and appended as the query
								// string of a GET request.
								urlStr += "?" + URLEncodedUtils.format(pairs, "UTF-8");
								LogUtil.i(TAG, "getVerification request urlStr : " + urlStr);
								String result = HttpUtil
										.getByHttpURLConnection(urlStr);
								try {
									String status = new JSONObject(result)
											.getString("status");
									// Status "0" is success. The message is chosen from the star
									// state before it changes: a starred row gets a cancel
									// message, an unstarred one a focus message, with the position
									// carried as msg.obj.
									if ("0".equals(status)) {
										if (mList
												.get(position).isStar())
											uiHandler.obtainMessage(
													MESSAGE_CANCELLFOCUS_SUCCEED,
													position)
													.sendToTarget();
										else
											uiHandler.obtainMessage(
													MESSAGE_FOCUS_SUCCEED,
													position).sendToTarget();
									} else {
										if (mList
												.get(position).isStar())
											uiHandler.obtainMessage(
													MESSAGE_CANCELLFOCUS_FAILED,
													position)
													.sendToTarget();
										else
											uiHandler.obtainMessage(
													MESSAGE_FOCUS_FAILED,
													position).sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
		}
		viewHolder.tv_productName.setText(info.getProductName());
		viewHolder.tv_productBarcode.setText(info.getProductBarcode());
		String scanDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(mList.get(position).getScanDate());
		viewHolder.tv_scanTime.setText(scanDay);
		System.out.println(mList.get(position).getType());
		// Product types with a picture URL load it through ImageLoader; a null URL or the literal
		// string "null" shows no_img.
		if ("Product_Common".equals(mList.get(position).getType())
				|| "Product_Drug".equals(mList.get(position).getType())
				|| "Product_Book".equals(mList.get(position).getType())
				|| "Product_Foreign".equals(mList.get(position).getType())) {
			if (mList.get(position).getPictureUrl() == null
					|| "null".equals(mList.get(position).getPictureUrl())) {
				viewHolder.iv_picture.setImageResource(R.drawable.no_img);
			} else {
				ImageLoader.getInstance().displayImage(
						mList.get(position).getPictureUrl(),
						viewHolder.iv_picture, options, animateFirstListener);
			}
		} else {
			// A null type (a row stored before types were kept) is switched as "null". Types not
			// listed here set no image.
			switch (String.valueOf(mList.get(position).getType())) {
			case "Url":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_url);
				break;
			case "Express":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_express);
				break;
			case "Text":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_text);
				break;
			case "Card":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_card);
				break;
			case "Product_Milk":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_milk);
				break;
			case "Product_Drug":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_drug);
				break;
			}
		}

		viewHolder.ib_star.setVisibility(View.GONE);
		viewHolder.ib_share.setVisibility(View.GONE);
		// The date label works as a group header: it shows on the first row and on any row whose
		// day differs from the row above, so if rows 4 and 5 were scanned the same day, row 5 has
		// no label.
		if (position - 1 >= 0) {
			String currentDay = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault()).format(mList.get(position)
					.getScanDate());
			String previousDay = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault()).format(mList.get(position - 1)
					.getScanDate());
			if (currentDay.equals(previousDay)) {
				viewHolder.tv_scanTime.setVisibility(View.GONE);
			} else {
				viewHolder.tv_scanTime.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.tv_scanTime.setVisibility(View.VISIBLE);
		}

		if (state == 1) {
			viewHolder.ivCheck.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivCheck.setVisibility(View.GONE);
		}
		// Applies the bulk command. With all at 1 every drawn row ends tagged 1; the image set
		// here is replaced just below by the tag-based one, so the final check image always
		// follows the tag.
		if (all == 0) {
			viewHolder.ivCheck.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.btn_nocheck));
			mList.get(position).setTag(0);
			// update() runs on every bind while all is 0 or 1, so the screen recounts the
			// selection as rows are drawn.
			update();
		} else if (all == 1) {
			if (mList.get(position).getTag() == 0) {
				viewHolder.ivCheck.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_code_check_no));
				mList.get(position).setTag(1);
			}
			update();
		}

		if (mList.get(position).getTag() == 0) {
			viewHolder.ivCheck.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_code_check_no));
		} else {
			viewHolder.ivCheck.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_code_check));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// In selection mode, a tap toggles the tag and refreshes the fragment. Ticking or
				// unticking a row sets all to 2, so later redraws neither clear nor force-select it.
				if (state == 1) {
					if (mList.get(position).getTag() == 0) {
						viewHolder.ivCheck.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.icon_code_check));
						mList.get(position).setTag(1);
						all = 2;
					} else {
						viewHolder.ivCheck.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.icon_code_check_no));
						mList.get(position).setTag(0);
						all = 2;
					}
					update();
				} else {
					// Outside selection mode a tap shows a progress dialog and looks the code up
					// again; the user name is blanked if the login flag is now off.
					final MyProgressDialog mDialog = new MyProgressDialog(
							context);
					if (!sp.getBoolean("isLogin", false)) {
						username = "";
					}
					mDialog.show();
					NetServer.getInstance(context).codeAuth(mList.get(position)
							.getProductBarcode(), mList.get(position).getType(),
							"", latitude, longitude, username,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									String status = JSON.parseObject(response)
											.getString("status");
									// Status "9" means no result: a toast is shown and no screen
									// opens.
									if ("9".equals(status)) {
										Toast.makeText(context, "查询无结果",
												Toast.LENGTH_SHORT).show();
										mDialog.dismiss();
									} else {
										String product_dict = JSON.parseObject(
												response).getString(
												"product_dict");
										String type = JSON.parseObject(
												product_dict).getString("type");
										// Product types open the barcode screen; all others open
										// the generic result screen with a fragment id chosen by
										// type, and unknown types fall back to the text fragment.
										// Both use BarcodeResultActivity.EXTRAS_RESULT as the key
										// for the raw response.
										if (type.startsWith("Product")) {
											Intent intentProduct = new Intent(
													context,
													BarcodeResultActivity.class);
											intentProduct
													.putExtra(
															BarcodeResultActivity.EXTRAS_RESULT,
															response);
											context.startActivity(intentProduct);
										} else {
											Intent intentOther = new Intent(
													context,
													BaseCodeResultActivity.class);
											intentOther
													.putExtra(
															BarcodeResultActivity.EXTRAS_RESULT,
															response);
											switch (type) {
												case "Url":
													intentOther
															.putExtra(
																	BaseCodeResultActivity.EXTRA_FRAGMENT_ID,
																	R.id.fragment_url);
													break;
												case "Express":
													intentOther
															.putExtra(
																	BaseCodeResultActivity.EXTRA_FRAGMENT_ID,
																	R.id.fragment_express);
													break;
												case "Card":
													intentOther
															.putExtra(
																	BaseCodeResultActivity.EXTRA_FRAGMENT_ID,
																	R.id.fragment_contact);
													break;
												default:
													intentOther
															.putExtra(
																	BaseCodeResultActivity.EXTRA_FRAGMENT_ID,
																	R.id.fragment_text);
													break;
											}
											context.startActivity(intentOther);
										}
										mDialog.dismiss();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// A network error only closes the dialog; nothing else is
									// shown.
									mDialog.dismiss();
								}
							});
				}

			}
		});
		return convertView;
	}

	/**
	 * Returns the on-screen row for a visible position, otherwise a freshly built row from getView
	 * that is not attached to the list. Example: first visible 10 with 5 children gives last 14;
	 * pos 12 maps to child index 2, while pos 20 builds a new view.
	 */
	public View getViewByPosition(int pos, ListView lv) {
		final int firstListItemPosition = lv.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ lv.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return lv.getAdapter().getView(pos, null, lv);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return lv.getChildAt(childIndex);
		}
	}

	/**
	 * Swaps the backing list reference only; the caller must notify the list view for it to
	 * redraw.
	 */
	public void setmList(List<ProductInfo> mList) {
		this.mList = mList;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all adapters and can be touched from loader
		 * threads; it only grows, keeping each URI ever shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in over 500 ms; later binds of the
				// same URI show it at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class ViewHolder {
		TextView tv_productName, tv_productBarcode, tv_scanTime;
		ImageView iv_picture;
		ImageButton ib_star, ib_share;
		ImageView ivCheck;

		public ViewHolder(View view) {
			tv_productName = (TextView) view.findViewById(R.id.tv_productName);
			tv_productBarcode = (TextView) view.findViewById(R.id.tv_barcode);
			tv_scanTime = (TextView) view.findViewById(R.id.tv_scanTime);
			iv_picture = (ImageView) view.findViewById(R.id.iv_product);
			ib_star = (ImageButton) view.findViewById(R.id.ib_collect);
			ib_share = (ImageButton) view.findViewById(R.id.ib_share);
			ivCheck = (ImageView) view.findViewById(R.id.iv_check);
			// Stored in the tag so getView can fetch the holder of a recycled row.
			view.setTag(this);
		}
	}

	/**
	 * What codes for MyHandler; each message carries the row position in obj.
	 */
	private static final int MESSAGE_FOCUS_SUCCEED = 0;

	private static final int MESSAGE_FOCUS_FAILED = 1;
	
	private static final int MESSAGE_CANCELLFOCUS_FAILED = 2;

	private static final int MESSAGE_CANCELLFOCUS_SUCCEED = 3;

	/**
	 * Created with the adapter, so its Handler binds to the looper of the constructing thread,
	 * where handleMessage then runs.
	 */
	private MyHandler uiHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		/**
		 * Weak reference, so queued messages do not keep the adapter alive.
		 */
		WeakReference<HistoryAdapter> mReference;

		MyHandler(HistoryAdapter mAdapter) {
			mReference = new WeakReference<HistoryAdapter>(mAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			HistoryAdapter mAdapter = mReference.get();
			int position = (int) msg.obj;
			// A new FocusDao over a new UserOpenHelper is built for each message.
			FocusDao focusDao = new FocusDao(new UserOpenHelper(mAdapter.context));
			ProductInfo productInfo = mAdapter.mList.get(position);
			// The button is found through getViewByPosition, so for a row scrolled off screen a
			// detached view is updated while the item's star flag still changes.
			ImageButton ib_collect = (ImageButton) mAdapter.getViewByPosition(
					position, mAdapter.mSwipeListView).findViewById(
					R.id.ib_collect);
			switch (msg.what) {
			case MESSAGE_FOCUS_SUCCEED:
				// Success records the item in the local focus table with the current time and a
				// trailing "0" argument.
				productInfo.setStar(true);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String currentTime = format.format(new Date());
				focusDao.add(productInfo.getProductBarcode(), productInfo.getProductName(), currentTime, productInfo.getPictureUrl(), productInfo.getType(),"0");
				ib_collect.setSelected(productInfo.isStar());
				ib_collect.setClickable(true);
				break;
			case MESSAGE_CANCELLFOCUS_SUCCEED:
				productInfo.setStar(false);
				// Removing focus deletes the local record by barcode.
				focusDao.delete(productInfo.getProductBarcode());
				ib_collect.setSelected(productInfo.isStar());
				ib_collect.setClickable(true);
				break;
			// Failures only re-enable the button; the star state and the local table stay as they
			// were.
			case MESSAGE_FOCUS_FAILED:
				ib_collect.setClickable(true);
				break;
			case MESSAGE_CANCELLFOCUS_FAILED:
				ib_collect.setClickable(true);
				break;
			}
		}
	}
}
