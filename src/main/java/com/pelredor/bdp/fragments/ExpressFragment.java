/*
 * Shows one scanned express item from a JSON reply passed in through newInstance, records it in
 * the history table, and lets the user favorite or share it. onCreate parses the reply, taking the
 * item from its product_dict object and the favorite state from its isFavorite field, and reads
 * the login and location values from shared preferences. onViewCreated then fills the views and
 * loads the web page from that state. A favorite click hands the request to a worker thread, which
 * reports back through MyHandler, and only MyHandler changes isFavorite, the button and the stored
 * reply.
 */
package com.pelredor.bdp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Express;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.UMShare;
import com.pelredor.bdp.views.WebView4Code;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ExpressFragment extends Fragment {

	private static final String TAG = "ExpressFragment";

	/**
	 * The codes the worker thread in handleCollect sends to uiHandler; the four values only need
	 * to differ from one another.
	 */
	private static final int MESSAGE_FOCUS_SUCCEED = 11;
	private static final int MESSAGE_FOCUS_FAILED = 22;
	private static final int MESSAGE_CANCELLFOCUS_SUCCEED = 33;
	private static final int MESSAGE_CANCELLFOCUS_FAILED = 44;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Bundle key holding the whole reply as a JSON string; MyHandler rewrites it after a favorite
	 * change, so a recreated fragment starts from the new state.
	 */
	private static final String ARG_RESPONSE = "EXPRESS_RESPONSE";

	private String mParam1;

	private Express mExpress;

	private OnFragmentInteractionListener mListener;
	private ImageButton ibCollect;
	private ImageButton ibShare;
	private String latitude;
	private String longitude;
	
	private TextView tvCode , tvExpressName;

	/**
	 * sp gives the login state and user name from the loginuser file, sp_location the last
	 * coordinates from the location file.
	 */
	private SharedPreferences sp,sp_location;

	/**
	 * Read once in onCreate, so a login made while this screen is open is not seen until the
	 * fragment is created again.
	 */
	private Boolean isLogin;
	JSONObject responseJson;

	/**
	 * Mirrors the reply's isFavorite field: "0" gives false, and any other value, a missing field
	 * included, gives true.
	 */
	private Boolean isFavorite = false;
	
	private WebView4Code webview;

	public ExpressFragment() {
		// Required empty public constructor
	}

	/**
	 * The raw reply is kept in the arguments, so onCreate parses it again each time the fragment
	 * is created, including when the system recreates it.
	 */
	public static ExpressFragment newInstance(String response) {
		ExpressFragment fragment = new ExpressFragment();
		Bundle args = new Bundle();
		args.putString(ARG_RESPONSE, response);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A Handler built with no looper binds to the thread that constructs the fragment; the worker
	 * in handleCollect posts to it so that view changes run there.
	 */
	private MyHandler uiHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String response = getArguments().getString(ARG_RESPONSE);
			responseJson = JSON.parseObject(response);
			// Every item field read later (name, code, product and share URLs, type) comes from
			// this product_dict object.
			mExpress = responseJson.getObject("product_dict", Express.class);
			sp = getActivity().getSharedPreferences("loginuser",
					Context.MODE_PRIVATE);
			sp_location = getActivity().getSharedPreferences("location",
					Context.MODE_PRIVATE);
			isLogin = sp.getBoolean("isLogin", false);
			if ("0".equals(responseJson.getString("isFavorite"))) {
				isFavorite = false;
			} else {
				isFavorite = true;
			}
			// Missing coordinates default to empty strings and are sent as such in the favorite
			// request.
			longitude = sp_location.getString("location_Longitude",
					"");
			latitude = sp_location.getString("location_latitude",
					"");
			// Runs on every onCreate that has arguments, so each creation of the screen, a
			// recreation included, adds one history row.
			input2DB();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_express, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvExpressName = (TextView) view.findViewById(R.id.tv_express_name);
		ibCollect = (ImageButton) view.findViewById(R.id.ibCollect);
		ibShare = (ImageButton) view.findViewById(R.id.ibShare);
		webview = (WebView4Code) view.findViewById(R.id.webview);
		tvCode = (TextView) view.findViewById(R.id.tv_express_code);

		tvExpressName.setText(mExpress.getProduct_name());
		tvCode.setText(mExpress.getCode());
		webview.loadUrl(mExpress.getProduct_url());

		// Read again from responseJson rather than kept from onCreate, so a rebuilt view shows any
		// change MyHandler has written into the reply.
		if ("0".equals(responseJson.getString("isFavorite"))) {
			isFavorite = false;
		} else {
			isFavorite = true;
		}

		ibCollect.setSelected(isFavorite);

		ibCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleCollect();

			}
		});
		ibShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is the item's code followed by a line of app text, with the share
				// URL, a fixed title and the express icon.
				UMShare.ShareUrl(getActivity(),
						mExpress.getShare_url(),
						mExpress.getCode() + "\n" + "扫码兽APP",
						"发现一个快递", R.drawable.ic_express)
						.openShare(getActivity(), false);

			}
		});

	}

	/**
	 * Forwards to the listener only when one is set; onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * The time is local wall-clock time with no zone, in the pattern yyyy-MM-dd'T'HH:mm:ss; the
	 * fourth value is the literal text "null", not a Java null.
	 */
	public void input2DB() {
		HistoryDao dao = new HistoryDao(new UserOpenHelper(getActivity()));
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		String time = sdf.format(new Date(System.currentTimeMillis()));
		dao.add(mExpress.getCode(), mExpress.getProduct_name(), time, "null",
				mExpress.getType());
	}

	/**
	 * Without a login it only shows a toast. Otherwise it makes the button unclickable so no
	 * second request can start while one is running, and a worker thread asks the server to flip
	 * the favorite state; only MyHandler makes the button clickable again.
	 */
	private void handleCollect() {
		if (!isLogin) {
			Toast.makeText(getActivity().getApplicationContext(),
					"未登录账户", Toast.LENGTH_SHORT)
					.show();
		} else {
			ibCollect.setClickable(false);
			// the thread keeps the application, as the screen may be left before it runs
			final Context app = getActivity().getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String timeStamp = df.format(new Date());
					String urlStr = PropertiesUtil
							.getServerUrl(app);
					// The body names the item and the user, and its flag is the opposite of the
					// current state: with isFavorite true the flag is "0", and a success then
					// posts MESSAGE_CANCELLFOCUS_SUCCEED.
					JSONObject object = new JSONObject();
					try {
						object.put(
								"code",
								mExpress.getCode());
						object.put("username",
								sp.getString("loginUser", ""));
						// 收藏标志，0=取消收藏，1=设为收藏
						object.put("flag", isFavorite ? "0" : "1");
						object.put("type",
								mExpress.getType());
						object.put("imei", "");
						object.put("imsi", "");
						object.put("latitude", latitude);
						object.put("longitude", longitude);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolJson,
							object.toString()));
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolTimeStamp,
							timeStamp));
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolFormat, "json"));
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolApp_key,
							"YOUR_APP_KEY"));
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolSign,
							"YOUR_SIGN"));
					params.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolMethod,
							"bdps.user.favorite.mod"));
					// Every parameter is form-encoded as UTF-8 and appended after a "?", giving
					// serverUrl?name=value&name=value and so on.
					urlStr = urlStr
							+ "?"
							+ URLEncodedUtils.format(params, "UTF-8");
					// log only the server address, the query carries the credentials
					LogUtil.i(TAG,
							"getVerification request urlStr : " + urlStr.substring(0, urlStr.indexOf('?')));
					String result = HttpUtil.getByHttpURLConnection(urlStr);
					try {
						JSONObject json = JSON.parseObject(result);
						// A status of "0" is success; anything else is a failure and leaves
						// isFavorite unchanged. isFavorite still holds the value the request was
						// built from, because only the handler changes it and the button stays
						// disabled meanwhile. An empty reply (a network error) parses to null and
						// fails.
						if (json != null && "0".equals(json.getString("status"))) {
							if (isFavorite) {
								uiHandler.obtainMessage(MESSAGE_CANCELLFOCUS_SUCCEED)
										.sendToTarget();
							} else {
								uiHandler.obtainMessage(MESSAGE_FOCUS_SUCCEED)
										.sendToTarget();
							}

						} else {
							if (isFavorite) {
								uiHandler.obtainMessage(MESSAGE_CANCELLFOCUS_FAILED)
										.sendToTarget();
							} else {
								uiHandler.obtainMessage(MESSAGE_FOCUS_FAILED)
										.sendToTarget();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON counts as a failure of whichever action was
						// asked for.
						uiHandler.obtainMessage(isFavorite ? MESSAGE_CANCELLFOCUS_FAILED : MESSAGE_FOCUS_FAILED)
								.sendToTarget();
					}
				}
			}.start();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the screen has been left changes nothing.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Success flips isFavorite, the button's selected state and the kept reply, which
			// onViewCreated and a recreated fragment's onCreate read again. The failure cases keep
			// all three, re-enable the button and show a toast.
			case MESSAGE_FOCUS_SUCCEED:
				isFavorite = true;
				responseJson.put("isFavorite", "1");
				getArguments().putString(ARG_RESPONSE, responseJson.toJSONString());
				ibCollect.setSelected(isFavorite);
				ibCollect.setClickable(true);
				break;
			case MESSAGE_FOCUS_FAILED:
				ibCollect.setClickable(true);
				Toast.makeText(getActivity(),
						"收藏失败", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_CANCELLFOCUS_FAILED:
				Toast.makeText(getActivity(),
						"取消收藏失败", Toast.LENGTH_LONG).show();
				ibCollect.setClickable(true);
				break;
			case MESSAGE_CANCELLFOCUS_SUCCEED:
				isFavorite = false;
				responseJson.put("isFavorite", "0");
				getArguments().putString(ARG_RESPONSE, responseJson.toJSONString());
				ibCollect.setSelected(isFavorite);
				ibCollect.setClickable(true);
				break;
			}
		}
	}
}
