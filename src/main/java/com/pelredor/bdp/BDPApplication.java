/*
 * Sets up process-wide services when the app starts and holds shared static state that screens
 * read later. onCreate initializes the map and push SDKs, creates the media folders and configures
 * the image loader. It then reads the installed version code and starts a background thread that
 * requests version data. The reply comes back through a handler that fills the static update
 * fields. The logged-in user is found lazily from shared preferences and the user database, then
 * cached, and static helpers give screens the image loader with one shared set of display options.
 */
package com.pelredor.bdp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.global.GlobalManager;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.utils.DeviceInfo;
import com.pelredor.bdp.utils.FileUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDPApplication extends Application {

	private static final String TAG = "BDPApplication";
	/**
	 * Set in onCreate; null until the framework has created this application.
	 */
	private static BDPApplication application;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	private static SharedPreferences sp;
	/**
	 * Cache for getCurrentUser; once non-null it is returned without reading preferences or the
	 * database again.
	 */
	private static UserInfo currentUser;
	static UserDao userDao;

	// ------------------------更新用---------------
	public static int localVersionCode = 1; // 初始为1
	/**
	 * Overwritten by the update reply; stays 1 if the request fails or its JSON cannot be parsed.
	 */
	public static int serverVersionCode = 1; // 初始为1
	public static String version_name = "1.0";
	public static String description = "";
	public static String version_url = "";
	/**
	 * Filled from the same reply as serverVersionCode; 0 until that reply has been parsed.
	 */
	public static int min_compatible_version = 0; // 服务器返回的兼容版本号

	public static final String downloadDir = "sms/";

	/**
	 * Computed once at class load from external storage and ends in a separator, so the subfolder
	 * names below can be appended directly.
	 */
	public static final String DEFAULT_SAVE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "saomashou"
			+ File.separator;
	public static final String IMAGEDIR = DEFAULT_SAVE_PATH + "image";
	public static final String VOICEDIR = DEFAULT_SAVE_PATH + "voice";
	public static final String VIDEODIR = DEFAULT_SAVE_PATH + "video";
	public static final String FILEDIR = DEFAULT_SAVE_PATH + "file";

	public static String red_packet_word = "";

	// 标志值 标记登录时是否初始化初始化过程
	public static boolean isScan = false;

	/**
	 * Needs onCreate to have run, since sp and userDao are only assigned there. Returns null when
	 * no username is stored, the database has no such user, or loading it throws ParseException.
	 */
	public static UserInfo getCurrentUser() {
		if (currentUser != null)
			return currentUser;
		String username = sp.getString(CommonConstant.PREFS_LOGINUSER, null);
		if (username != null && userDao.find(username))
			try {
				UserInfo user = userDao.getUser(username);
				// Once cached, later calls skip the lookup even if the stored login changes;
				// clearing it takes setCurrentUser(null).
				setCurrentUser(user);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return currentUser;
	}

	public static void setCurrentUser(UserInfo currentUser) {
		BDPApplication.currentUser = currentUser;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this); // 初始化百度地图sdk
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.resumePush(this);
		// Set before the rest of setup, so code run by the later calls already sees it.
		application = this;
		FileUtil.createPath(IMAGEDIR);
		FileUtil.createPath(VIDEODIR);
		FileUtil.createPath(VOICEDIR);
		FileUtil.createPath(FILEDIR);

		GlobalManager.init(this); // 全局配置文件
		// Must come before any ImageLoader use, because the getInstance call below and setImage
		// rely on this configuration.
		initImageLoader(getApplicationContext()); // 图片缓存

		// 获取当前版本号
		try {
			// If the package cannot be found, localVersionCode keeps its default of 1 and the
			// update request still goes out.
			PackageInfo info = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			BDPApplication.localVersionCode = info.versionCode;
			Log.d(TAG, "当前App版本号码localVersionCode："
					+ BDPApplication.localVersionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// 获取日期版本号，用于更新
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// Formatted as yyyy-MM-dd HH:mm:ss in the default locale and time zone, and sent as the
		// timestamp parameter.
		String timeStamp = format.format(new Date());
		LogUtil.i(TAG, "timeStamp=" + timeStamp);

		// 调用版本更新接口
		String urlStr = PropertiesUtil.getServerUrl(this);

		String deviceid = DeviceInfo.getIMEI(this);
		// A fixed fallback ID is used when no IMEI is available, so the request always carries
		// one.
		if (deviceid == null) {
			deviceid = "357194943041805";
		}
		JSONObject object = new JSONObject();
		try {
			// A failed put is only logged, which leaves the JSON without that field.
			object.put("clent_code", BDPApplication.localVersionCode);
			object.put("imei", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolTimeStamp, timeStamp));
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolFormat, "json"));
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolApp_key,
				"YOUR_APP_KEY"));
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolSign,
				"YOUR_SIGN"));
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolMethod,
				"bdps.system.version.get"));
		// The result is a query string such as bdps_param_json=...&timestamp=...&format=json, with
		// each value URL-encoded as UTF-8.
		String paramString = URLEncodedUtils.format(parameters, "UTF-8");
		urlStr += "?" + paramString;
		// log only the base address, the query carries the app key and sign
		LogUtil.i(TAG, "urlStr=" + urlStr.substring(0, urlStr.indexOf('?')));

		// Runs the network call off the main thread; the result comes back through handler.
		new Thread(new UpdateRunnable(urlStr)).start();

		// Assigned after the update thread starts, so setImage and setImageNull only work once
		// onCreate has reached this point.
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Assigned last; getCurrentUser dereferences both, so it fails if called before onCreate
		// finishes.
		userDao = new UserDao(new UserOpenHelper(this));
		sp = getSharedPreferences(CommonConstant.PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static BDPApplication getApplication() {
		return application;
	}

	/**
	 * Inner class so that run can reach handler. It posts message 1 only when the request returned
	 * non-null text, and otherwise the update fields stay at their defaults.
	 */
	private class UpdateRunnable implements Runnable {

		private String url = null;

		UpdateRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			String result = HttpUtil.getByHttpURLConnection(url);
			LogUtil.i(TAG, "result = " + result);
			if (result != null) {
				handler.obtainMessage(1, result).sendToTarget();
			}
		}

	}

	/**
	 * Created while the application is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there, not on the update thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				// 解析result String
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Any status other than 9 counts as success. Fields are assigned one by one,
					// so if a later key is missing, the JSONException leaves the earlier fields
					// updated and the rest unchanged.
					if (status != 9) {
						JSONArray version_info = json
								.getJSONArray("version_info");
						// Only the first entry is read; an empty array makes get throw
						// JSONException, which is caught below.
						JSONObject json_version = (JSONObject) version_info
								.get(0);
						LogUtil.i(TAG, "version_info=" + version_info);
						serverVersionCode = json_version.getInt("version_code");
						version_name = json_version.getString("version_name");
						version_url = json_version.getString("version_url");
						description = json_version.getString("description");
						min_compatible_version = json_version
								.getInt("min_compatible_version");
						LogUtil.i(TAG, "服务端返回信息：\n" + "serverVersionCode: "
								+ serverVersionCode + "\n" + "version_name: "
								+ version_name + "\n" + "version_url: "
								+ version_url + "\n" + "description: "
								+ description);
					} else {
						LogUtil.e(TAG, "服务器响应失败，status=" + status);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	public static void initImageLoader(Context context) {
		// Priority NORM_PRIORITY - 2 gives 5 - 2 = 3 for loader threads. LIFO serves the newest
		// request first, and the disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes under
		// MD5-hashed file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Shows default_img while loading, for an empty URI and on failure, and caches in memory and
	 * on disk as RGB_565.
	 */
	public static void setImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);

	}

	/**
	 * Passes no options, so the default_img placeholders and caching set up in onCreate do not
	 * apply here.
	 */
	public static void setImageNull(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView);
	}

}
