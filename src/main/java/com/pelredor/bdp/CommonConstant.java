/*
 * Holds protocol parameter names, SharedPreferences keys and a few mutable flags shared across the
 * app. BDPApplication builds its update request from the protocol names. It reads the stored login
 * username with PREFS_NAME as the preferences file and PREFS_LOGINUSER as the key. Fields without
 * final can be reassigned at runtime, so a change made in one place is seen everywhere.
 */
package com.pelredor.bdp;

public class CommonConstant {

	/**
	 * These statics live in memory only; they reset to false and empty whenever the process
	 * restarts.
	 */
	public static boolean isLogin = false;
	public static String username = "";

	// 通用协议常量
	public static String communicationProtocolJson = "bdps_param_json";
	/**
	 * These names become query keys in the order BDPApplication adds them: bdps_param_json,
	 * timestamp, format, app_key, sign, method.
	 */
	public static String communicationProtocolFormat = "format";
	public static String communicationProtocolTimeStamp = "timestamp";
	public static String communicationProtocolApp_key = "app_key";
	public static String communicationProtocolSign = "sign";
	public static String communicationProtocolMethod = "method";

	// 存入SharedPreference的key常量
	public static final String PREFS_SWITCH_VOICE = "switch_voice";
	public static final String PREFS_SWITCH_VIBRATE = "switch_vibrate";
	public static final String PREFS_SWITCH_LIGHT = "switch_light";
	public static final String PREFS_SETTINGS_NAME = "global_settings";
	public static final String PREFS_SETTINGS_SHAKE = "shake_settings";
	public static final String PREFS_SETTINGS_PUSH = "push";
	public static final String PREFS_SETTINGS_UPDATE = "update";
	public static final String PREFS_SETTINGS_UPDATE_ASSISTANT ="update_assitant";
	public static final String PREFS_APP_ISFIRSTSTART = "isFirstStart";
	public static final String PREFS_LOGINUSER = "loginUser";
	public static final String PREFS_LOGINPWD = "loginPwd";
	public static final String PREFS_ISLOGIN = "isLogin";
	public static final String KEY_IS_FIRST = "key_is_first";
	/**
	 * Despite its name, this is the preferences file name; BDPApplication opens it in private
	 * mode.
	 */
	public static final String PREFS_NAME = "loginuser";
	public static String PREFS_RULE_VERSION = "rule_version";
	public static final String PREFS_Location_NAME = "location";
	public static final String PREFS_Location_Latitude = "location_latitude";
	public static final String PREFS_Location_Longitude = "location_Longitude";
	public static final String PREFS_Location_Radius = "location_Radius";
	public static final String PREFS_Location_TIME = "location_time";
	public static final String PREFS_Location_LocType = "location_loctype";

	/* 通知ID */
	public static int NOTIFICATION_ID = 1;

	public static String favorite_num = "favorite_num";
	public static String qrcode_num = "qrcode_num";
	public static String feedback_list = "feedback_list";
	
	public static String show_yindao_main="show_yindao_main";
	public static String show_yindao_left="show_yindao_left";

	
}
