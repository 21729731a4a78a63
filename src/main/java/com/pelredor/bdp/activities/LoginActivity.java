/*
 * Signs a user in, either with a phone number and an SMS code or through Sina Weibo, WeChat or QQ
 * authorization via the Umeng social SDK. Each path ends in a blocking server call on a background
 * thread that posts its outcome to a main-thread Handler. The code-request result goes to
 * `handler`, and login results go to the static `MyHandler`. A successful login stores a flag in
 * the "loginuser" preferences, fetches the full profile with Volley, saves it to the local user
 * table, sets it as the current user and closes the screen. The flows share the fields `userInfo`,
 * `smscode`, `id`/`name`/`url`/`gender` and `loadingDialog`, and `initView` must run before
 * `initData`.
 */
package com.pelredor.bdp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.receiver.SMSBroadcastReceiver;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.DeviceInfo;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.MD5Util;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.utils.VerifyUtil;
import com.pelredor.bdp.views.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag passed to LogUtil for the request traces below.
	 */
	private static final String TAG = "LoginActivity";

	/**
	 * Broadcast action for incoming SMS; `initData` builds the receiver's IntentFilter from it so
	 * a received code can fill the verification field.
	 */
	private static final String ACTION="android.provider.Telephony.SMS_RECEIVED";
	
	private Button btn_login;

	private EditText et_login_username;

	/**
	 * Stays disabled until the username field holds a valid mobile number, and again during the
	 * 120-second countdown after a code is sent.
	 */
	private Button btn_login_getVerification;
	private EditText et_login_verification;

	private ImageView ivDel;
	private ImageView ivWeChat;
	private ImageView ivSina;
	private ImageView ivQQ;
	private TextView tvMore;
	/**
	 * The "loginuser" preferences, where `MyHandler` writes isLogin, loginUser and loginPwd after
	 * a successful login.
	 */
	private SharedPreferences sp;
	/**
	 * The "location" preferences, read once in `initData` for the coordinates sent with every
	 * login request.
	 */
	private SharedPreferences sp_location;
	/**
	 * Replaced with a new dialog each time a request starts, so a handler's dismiss always acts on
	 * the dialog of the latest request.
	 */
	private MyProgressDialog loadingDialog;
	/**
	 * Captured on the main thread when the get-code button is clicked, then read by the background
	 * request thread.
	 */
	private String phone;
	/**
	 * Holds the server-returned code after a code request succeeds, and is overwritten with the
	 * typed text when login is pressed; the login thread reads and hashes that typed value.
	 */
	private String smscode;
	/**
	 * Empty strings when no location has been stored; they are sent to the server as-is.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Profile values filled by the platform-info callbacks and handed to `threeOAuth`; as fields
	 * they keep values from an earlier attempt when a platform omits a key.
	 */
	private String id = "";
	private String name = "";
	private String url = "";
	/**
	 * Default gender, kept if the platform returns no gender key.
	 */
	private String gender = "男";
	/**
	 * Built during construction on the main thread, so its no-argument Handler constructor binds
	 * to the main looper and login results are handled on the UI thread.
	 */
	private MyHandler uiHandler = new MyHandler(this);
	/**
	 * Set by the login threads with only a username, then replaced in `getUserInfo` by the full
	 * profile parsed from the server.
	 */
	private UserInfo userInfo;
	/**
	 * Registered in `initData` and unregistered in `onDestroy`, so its lifetime matches this
	 * activity.
	 */
	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	/**
	 * One social service instance shared by the three OAuth flows and by `onActivityResult`, which
	 * must find the same SSO handlers that were registered on it.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Views must be bound first, because `initData` attaches listeners to them.
		initView();
		initData();
	}

	/**
	 * 保存输入的用户名，下次进入时展示
	 */
	@Override
	protected void onPause() {
		// `getPreferences` is private to this activity. An empty field is stored as an empty
		// string and replaces an earlier name.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String username = et_login_username.getText().toString();
		if (username != null) {
			settings.edit().putString("username", username).commit();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// `onResume` runs after `onCreate`, so setting the saved text fires the username
		// TextWatcher and enables the get-code button when the number is valid.
		String username = settings.getString("username", null);
		if (username != null) {
			et_login_username.setText(username);
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initData() {
		// Opened here rather than at declaration time because a Context is only usable once the
		// activity is created.
		sp = getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		sp_location = getSharedPreferences("location", Context.MODE_PRIVATE);
		// Keys must match exactly, including case, those used where the location is written; a
		// missing key yields "".
		latitude = sp_location.getString("location_latitude", "");
		longitude = sp_location.getString("location_Longitude", "");

		/*** 动态注册接收短信的广播接收者 *************************************/
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		// Maximum priority asks for delivery before lower-priority receivers of the same
		// broadcast.
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		// The receiver supplies the extracted code as a string; setting it also fires the
		// verification watcher, which shows the delete icon.
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {
						et_login_verification.setText(message);
						Toast.makeText(LoginActivity.this, "已自动识别填充验证码",
								Toast.LENGTH_LONG).show();
					}
				});

		et_login_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables the get-code button only for a valid mobile number, switching its
				// background between gray and the main color. For example, typing the eleventh
				// digit of a valid number enables it, and deleting one disables it again.
				if (!VerifyUtil.isMobileNO(s.toString())) {
					btn_login_getVerification.setEnabled(false);
					btn_login_getVerification.setBackgroundColor(getResources()
							.getColor(R.color.gray));
				} else {
					btn_login_getVerification.setEnabled(true);
					btn_login_getVerification.setBackgroundColor(getResources()
							.getColor(R.color.main_bg));
				}
			}
		});
		et_login_verification.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the code field has text.
				if (s.length() > 0) {
					ivDel.setVisibility(View.VISIBLE);
				} else {
					ivDel.setVisibility(View.GONE);
				}

			}
		});
		ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also runs the watcher above; the explicit GONE keeps the icon
				// hidden either way.
				et_login_verification.setText("");
				ivDel.setVisibility(View.GONE);
			}
		});
	}

	private void initView() {
		et_login_verification = (EditText) findViewById(R.id.et_login_verification);
		btn_login_getVerification = (Button) findViewById(R.id.btn_login_getVerification);
		btn_login_getVerification.setOnClickListener(this);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		ivDel = (ImageView) findViewById(R.id.iv_del);
		ivWeChat = (ImageView) findViewById(R.id.iv_wechat);
		ivWeChat.setOnClickListener(this);
		ivSina = (ImageView) findViewById(R.id.iv_sina);
		ivSina.setOnClickListener(this);
		ivQQ = (ImageView) findViewById(R.id.iv_qq);
		ivQQ.setOnClickListener(this);

		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setOnClickListener(this);
		// Renders the middle phrase in green through an HTML font tag.
		tvMore.setText(Html.fromHtml("我想先<font color=\"#22bb62\">到处逛逛</font>,或用其他平台登录"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			// Leaves the screen without logging in.
			finish();
			break;
		case R.id.btn_login_getVerification:
			// 获取验证码
			if (!NetworkStateUtil.checkNet(this)) {
				Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			phone = et_login_username.getText().toString();
			// Re-validates because the number may have changed since the watcher last ran.
			if (!VerifyUtil.isMobileNO(phone)) {
				Toast.makeText(this, getString(R.string.toast_verifyphone_phoneerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
			loadingDialog = new MyProgressDialog(this);
			loadingDialog.show();
			// The HTTP call blocks, so it runs off the main thread; results come back only through
			// `handler` messages.
			new Thread(new Runnable() {
				public void run() {
					// Timestamp in "yyyy-MM-dd HH:mm:ss" form, in the device's default locale,
					// sent as a protocol parameter.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String timeStamp = format.format(new Date());
					String urlStr = PropertiesUtil
							.getServerUrl(getApplicationContext());
					JSONObject object = new JSONObject();
					try {
						object.put("username", phone);
						// The request body carries the phone number plus flag "1".
						object.put("flag", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Common request envelope: JSON body, timestamp, format, app key, sign and
					// method name. The SMS code request, phone login and third-party login all
					// build it the same way, and only the body and method differ.
					List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					parameters.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolJson, object
									.toString()));
					parameters.add(new BasicNameValuePair(
							CommonConstant.communicationProtocolTimeStamp,
							timeStamp));
					parameters
							.add(new BasicNameValuePair(
									CommonConstant.communicationProtocolFormat,
									"json"));
					parameters
							.add(new BasicNameValuePair(
									CommonConstant.communicationProtocolApp_key,
									"YOUR_APP_KEY"));
					parameters
							.add(new BasicNameValuePair(
									CommonConstant.communicationProtocolSign,
									"YOUR_SIGN"));
					parameters
							.add(new BasicNameValuePair(
									CommonConstant.communicationProtocolMethod,
									"bdps.user.sms.code.get"));
					// `URLEncodedUtils.format` joins the pairs as percent-encoded UTF-8
					// "name=value" items separated by "&"; this assumes the base URL has no query
					// of its own.
					urlStr += "?"
							+ URLEncodedUtils.format(parameters, "UTF-8");
					LogUtil.i(TAG, "手机注册获取验证码 request");
					String result = HttpUtil.getByHttpURLConnection(urlStr);
					if (result != null) {
						try {
							JSONObject objJson = new JSONObject(result);
							String status = objJson.getString("status");
							// Status "0" stores the returned code and starts the countdown, "1"
							// means requests are too frequent, and "9", any other value or
							// unparsable JSON reports a general failure.
							switch (status) {
							case "0":
								smscode = objJson.getString("smscode");
								// Uses `handler`, not `uiHandler`, because code-request messages
								// reuse values 1–3, which mean something else to `MyHandler`.
								handler.obtainMessage(MESSAGE_MAC_SUCCEED).sendToTarget();
								break;

							case "1":
								handler.obtainMessage(MESSAGE_MAC_FAILED2).sendToTarget();
								break;
							case "9":
								handler.obtainMessage(MESSAGE_MAC_FAILED).sendToTarget();
								break;
							default:
								handler.obtainMessage(MESSAGE_MAC_FAILED).sendToTarget();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.obtainMessage(MESSAGE_MAC_FAILED).sendToTarget();
						}
					}
				}
			}).start();

			break;
		case R.id.btn_login:
			// 登录
			if (!NetworkStateUtil.checkNet(this)) {
				Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Final, so the background thread can capture it; login accepts a mobile number or an
			// email, though a code can only be requested for a mobile number.
			final String userName = et_login_username.getText().toString();
			if (!VerifyUtil.isMobileNO(userName)
					&& !VerifyUtil.checkEmail(userName)) {
				Toast.makeText(this, getString(R.string.toast_login_username_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The typed code overwrites any code the server returned earlier, so the server checks
			// the user's input.
			smscode = et_login_verification.getText().toString();
			if (smscode != null && !"".equals(smscode)) {
				loadingDialog = new MyProgressDialog(this);
				loadingDialog.show();
				new Thread(new Runnable() {
					public void run() {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String timeStamp = format.format(new Date());
						String urlStr = PropertiesUtil
								.getServerUrl(getApplicationContext());
						// When no IMEI can be read, a fixed constant is sent in its place, so the
						// request always carries an "imei" value.
						String deviceid = DeviceInfo
								.getIMEI(getApplicationContext());
						if (deviceid == null) {
							deviceid = "357194943041805";
						}
						JSONObject object = new JSONObject();
						try {
							object.put("username", userName);
							// Only the MD5 hash of the typed code is sent, computed by MD5Util.
							object.put("smscode", MD5Util.strToMD5str(smscode));
							object.put("imei", deviceid);
							object.put("latitude", latitude);
							object.put("longitude", longitude);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
						parameters.add(new BasicNameValuePair(
								CommonConstant.communicationProtocolJson,
								object.toString()));
						parameters.add(new BasicNameValuePair(
								CommonConstant.communicationProtocolTimeStamp,
								timeStamp));
						parameters
								.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolFormat,
										"json"));
						parameters
								.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolApp_key,
										"YOUR_APP_KEY"));
						parameters
								.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolSign,
										"YOUR_SIGN"));
						parameters
								.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolMethod,
										"bdps.user.login.ios"));
						urlStr += "?"
								+ URLEncodedUtils.format(parameters, "UTF-8");
						LogUtil.i(TAG, "getVerification request");
						String result = HttpUtil
								.getByHttpURLConnection(urlStr);
						// A null result is treated as a failed login, which shows a toast and
						// dismisses the dialog.
						if (result == null) {
							uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
							return;
						}
						try {
							JSONObject objJson = new JSONObject(result);
							// On status "0" a UserInfo holding only the username is created, and
							// the favorite and QR-code counts from user_info are saved through
							// SPUtil. The user_info JSON rides along as the message object.
							if ("0".equals(objJson.getString("status"))) {
								userInfo = new UserInfo();
								userInfo.setUsername(userName);

								String userInfoJson = objJson
										.getString("user_info");
								JSONObject userObject = new JSONObject(userInfoJson);
								int favorite_num = userObject
										.getInt("favorite_num");
								int qrcode_num = userObject
										.getInt("qrcode_num");
								SPUtil.saveInt(CommonConstant.favorite_num,
										favorite_num);
								SPUtil.saveInt(CommonConstant.qrcode_num,
										qrcode_num);
								uiHandler.obtainMessage(MESSAGE_LOGIN_SUCCED, userInfoJson)
										.sendToTarget();
							} else if ("2".equals(objJson.getString("status"))) {
								uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED2).sendToTarget();
							} else if ("3".equals(objJson.getString("status"))) {
								uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED3).sendToTarget();
							} else {
								uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
							}
						} catch (JSONException e) {
							// A malformed response or a missing key is reported as a general login
							// failure.
							e.printStackTrace();
							uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
						}
					}
				}).start();
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_sina:
			/**** 新浪微博登录 *************************************/
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.doOauthVerify(this, SHARE_MEDIA.SINA,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							// Authorization only counts as successful when the bundle carries a
							// non-empty "uid"; the profile is then fetched in a second call.
							if (value != null
									&& !TextUtils.isEmpty(value.getString("uid"))) {
								Toast.makeText(LoginActivity.this, "授权成功.",
										Toast.LENGTH_SHORT).show();
								/** 获取微博用户信息 */
								mController.getPlatformInfo(LoginActivity.this,
										SHARE_MEDIA.SINA,
										new SocializeListeners.UMDataListener() {

											@Override
											public void onStart() {
											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {
												// Only a 200 status with a non-null map is used. The
												// id gets a "sina_" prefix, so uid 12345 becomes
												// "sina_12345" and cannot clash with ids from other
												// platforms.
												if (status == 200 && info != null) {
													if (info.containsKey("uid")) {
														id = "sina_"
																+ info.get("uid");
													}
													if (info.containsKey("screen_name")) {
														name = (String) info
																.get("screen_name");
													}
													if (info.containsKey("profile_image_url")) {
														url = (String) info
																.get("profile_image_url");
													}
													if (info.containsKey("gender")) {
														// A numeric gender of 1 maps to male, and any other
														// number maps to female.
														int sex = (int) info
																.get("gender");
														if (1 == sex) {
															gender = "男";
														} else {
															gender = "女";
														}
													}
													// Called from the SDK callback, and itself starts
													// the background login request.
													threeOAuth(id, name, url,
															gender);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}
											}
										});

							} else {
								Toast.makeText(LoginActivity.this, "授权失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
			break;
		case R.id.iv_wechat:
			/**** 微信登录 *************************************/
			UMWXHandler wxHandler = new UMWXHandler(this,
					"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			wxHandler.addToSocialSDK();
			mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
							Toast.makeText(LoginActivity.this, "授权开始",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
							Toast.makeText(LoginActivity.this, "授权错误",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							Toast.makeText(LoginActivity.this, "授权完成",
									Toast.LENGTH_SHORT).show();
							mController.getPlatformInfo(LoginActivity.this,
									SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

										@Override
										public void onStart() {
										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											if (status == 200 && info != null) {
												// WeChat ids use the unionid with a "wechat_"
												// prefix; the nickname, head image URL and numeric
												// "sex" are mapped as for Sina.
												if (info.containsKey("unionid")) {
													id = "wechat_"
															+ info.get("unionid");
												}
												if (info.containsKey("nickname")) {
													name = (String) info
															.get("nickname");
												}
												if (info.containsKey("headimgurl")) {
													url = (String) info
															.get("headimgurl");
												}
												if (info.containsKey("sex")) {
													int sex = (int) info
															.get("sex");
													if (1 == sex) {
														gender = "男";
													} else {
														gender = "女";
													}
												}
												threeOAuth(id, name, url, gender);
											} else {
												Log.d("TestData", "发生错误："
														+ status);
											}
										}
									});
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							Toast.makeText(LoginActivity.this, "授权取消",
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.iv_qq:
			/**** QQ登录 *************************************/
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, "授权开始",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
					// Unlike the other two platforms, the QQ id comes from the authorization
					// bundle's "openid", prefixed "qq_", before the profile is fetched.
					id = "qq_" + bundle.get("openid");
					Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT)
							.show();
					mController.getPlatformInfo(LoginActivity.this,
							SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,
										Map<String, Object> info) {
									if (status == 200 && info != null) {
										if (info.containsKey("screen_name")) {
											name = (String) info
													.get("screen_name");
										}
										if (info.containsKey("profile_image_url")) {
											url = (String) info
													.get("profile_image_url");
										}
										if (info.containsKey("gender")) {
											// QQ returns gender as a string, so it is stored
											// directly instead of being mapped from a number.
											gender = (String) info.get("gender");
										}
										// A non-200 profile status for QQ ends the flow silently.
										threeOAuth(id, name, url, gender);
									}
								}
							});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT)
							.show();
				}

			});
			break;
		default:
			break;
		}
	}

	// 三方登录
	public void threeOAuth(final String id, final String name, final String url,
			final String gender) {
		// Shows a new progress dialog; the background result path dismisses it through
		// `MyHandler`.
		loadingDialog = new MyProgressDialog(this);
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String timeStamp = format.format(new Date());
				String urlStr = PropertiesUtil
						.getServerUrl(getApplicationContext());
				// Same IMEI fallback as phone login.
				String deviceid = DeviceInfo.getIMEI(getApplicationContext());
				if (deviceid == null) {
					deviceid = "357194943041805";
				}
				// The body carries the prefixed platform id, nickname, avatar URL, gender, device
				// id and coordinates.
				JSONObject object = new JSONObject();
				try {
					object.put("id", id);
					object.put("nickname", name);// 用户昵称
					object.put("url", url);// 用户头像链接（url）
					object.put("gender", gender);// 用户性别
					object.put("imei", deviceid);
					object.put("latitude", latitude);
					object.put("longitude", longitude);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolJson, object
								.toString()));
				parameters.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolTimeStamp,
						timeStamp));
				parameters.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolFormat, "json"));
				parameters
						.add(new BasicNameValuePair(
								CommonConstant.communicationProtocolApp_key,
								"YOUR_APP_KEY"));
				parameters.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolSign,
						"YOUR_SIGN"));
				parameters.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolMethod,
						"bdps.user.thirdPartylogin"));
				// Same query-string encoding as the other two requests.
				urlStr += "?" + URLEncodedUtils.format(parameters, "UTF-8");
				LogUtil.i(TAG, "getVerification request");
				String result = HttpUtil.getByHttpURLConnection(urlStr);
				if (result == null) {
					uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
					return;
				}
				try {
					JSONObject objJson = new JSONObject(result);
					// The username is the prefixed platform id, so the later profile fetch and
					// preference entries use that id.
					if ("0".equals(objJson.getString("status"))) {
						userInfo = new UserInfo();
						userInfo.setUsername(id);

						String userInfoJson = objJson.getString("user_info");
						JSONObject userObject = new JSONObject(userInfoJson);
						int favorite_num = userObject.getInt("favorite_num");
						int qrcode_num = userObject.getInt("qrcode_num");
						SPUtil.saveInt(CommonConstant.favorite_num,
								favorite_num);
						SPUtil.saveInt(CommonConstant.qrcode_num, qrcode_num);
						uiHandler.obtainMessage(MESSAGE_LOGIN_SUCCED, userInfoJson).sendToTarget();
					} else {
						// Third-party login has no status-specific messages; any non-"0" status is
						// a general failure.
						uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO clients return through this activity result; forwarding it to the handler found by
		// request code lets the auth listener's callbacks run.
		super.onActivityResult(requestCode, resultCode, data);

		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `initData`; the receiver is registered exactly once, in
		// `onCreate`.
		unregisterReceiver(mSMSBroadcastReceiver);
	}

	/**
	 * Handles only the code-request results; created on the main thread, so its callbacks run on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_MAC_SUCCEED: // 获取验证码
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.toast_verifyphone_ok,
						Toast.LENGTH_SHORT).show();
				// 将发送按钮设置不可点击，同时显示剩余时间
				btn_login_getVerification.setEnabled(false);// 设置不可用
				// Counts down 120000 ms in 1000 ms ticks and shows whole seconds, so 119500 ms
				// left displays "119s". On finish it re-enables the button and restores its label.
				new CountDownTimer(120000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						btn_login_getVerification.setText(millisUntilFinished
								/ 1000 + "s");
					}
					@Override
					public void onFinish() {
						// 显示发送验证码文字，将按钮设可用
						btn_login_getVerification.setEnabled(true);
						btn_login_getVerification.setText("获取验证码");
					}
				}.start();
				break;
			case MESSAGE_MAC_FAILED:  // 获取验证码
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.toast_verifyphone_error,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_MAC_FAILED2:  // 频繁获取验证码
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), "不能频繁获取验证码",
						Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		};
	};
	/**
	 * The code-request and login message values overlap at 1–3; they stay distinct only because
	 * each group is sent to its own handler.
	 */
	private static final int MESSAGE_MAC_SUCCEED = 1; // 获取验证码成功
	private static final int MESSAGE_MAC_FAILED = 2; // 获取验证码失败
	private static final int MESSAGE_MAC_FAILED2 = 3; // 频繁获取验证码失败
	private static final int MESSAGE_LOGIN_SUCCED = 1; // 登录成功
	private static final int MESSAGE_LOGIN_FAILED = 2; // 登录失败
	private static final int MESSAGE_LOGIN_BIND = 3;
	private static final int MESSAGE_LOGIN_FAILED2 = 4; // 验证码错误
	private static final int MESSAGE_LOGIN_FAILED3 = 5; // 验证码过期

	// 登录结果 静态Handler加弱引用防止内存泄漏
	static class MyHandler extends Handler {
		WeakReference<LoginActivity> mReference;

		MyHandler(LoginActivity activity) {
			mReference = new WeakReference<LoginActivity>(activity);
		}

		public void handleMessage(Message msg) {
			// `get()` returns null once the activity has been collected.
			LoginActivity mActivity = mReference.get();
			switch (msg.what) {
			case MESSAGE_LOGIN_SUCCED: // 登录成功
				// Marks the user logged in with a synchronous commit, then fetches the full
				// profile; the dialog stays open until that fetch finishes.
				SharedPreferences.Editor editor = mActivity.sp.edit();
				editor.putBoolean("isLogin", true);
				editor.putString("loginUser", mActivity.userInfo.getUsername());
				editor.putString("loginPwd", mActivity.userInfo.getPassword());
				editor.commit();
				mActivity.getUserInfo(mActivity.userInfo.getUsername());
				break;
			case MESSAGE_LOGIN_FAILED:// 登录失败
				Toast.makeText(mActivity, "登陆失败", Toast.LENGTH_SHORT).show();
				mActivity.loadingDialog.dismiss();
				break;
			case MESSAGE_LOGIN_BIND:
				mActivity.loadingDialog.dismiss();
				break;
			case MESSAGE_LOGIN_FAILED2: // 验证码错误
				Toast.makeText(mActivity, "验证码错误",
						Toast.LENGTH_SHORT).show();
				mActivity.loadingDialog.dismiss();
				break;
			case MESSAGE_LOGIN_FAILED3: // 验证码过期
				Toast.makeText(mActivity, "验证码过期",
						Toast.LENGTH_SHORT).show();
				mActivity.loadingDialog.dismiss();
				break;
			default:
			}
		};
	};

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(String username) {
		NetServer.getInstance(this).getUserInfo(username, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				try {
					JSONObject objJson = new JSONObject(result);
					if ("0".equals(objJson.getString("status"))) {
						String json = objJson.getString("user_info");
						try {
							JSONObject object = new JSONObject(json);
							LogUtil.i(TAG, "object : " + object.toString());
							userInfo = JsonUtil.convertJsonToObject(
									object.toString(), UserInfo.class);
							// Keeps the username used to log in, such as a prefixed platform id,
							// when the profile's username is null or empty.
							if (userInfo.getUsername() == null
									|| "".equals(userInfo.getUsername())) {
								userInfo.setUsername(username);
							}
							// The profile is written to the database and set as current before
							// `finish()` closes the screen.
							pull2DB();
							BDPApplication.setCurrentUser(userInfo);
							loadingDialog.dismiss();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				uiHandler.obtainMessage(MESSAGE_LOGIN_FAILED).sendToTarget();
			}
		});
	}
	
	/**
	 * Inserts the current profile fields into the local user table through a new UserDao and open
	 * helper on each call; `userInfo` must already hold the parsed profile.
	 */
	public void pull2DB() {
		new UserDao(new UserOpenHelper(this)).add(userInfo.getUsername(),
				userInfo.getNickname(), userInfo.getGender(),
				userInfo.getEmail(), userInfo.getPhone(),
				userInfo.getBirthday(), userInfo.getCity(),
				userInfo.getIntegral(), userInfo.getPortrait());
	}
}
