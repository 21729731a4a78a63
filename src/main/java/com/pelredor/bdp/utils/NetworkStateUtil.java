/*
 * Checks connectivity through ConnectivityManager. checkNet reports online when either the Wi-Fi
 * network or the mobile network is connected. handleNetState runs that check but returns true
 * whatever it finds. checkNetworkInfo looks at the active network instead and, when it is neither
 * connected nor connecting, shows a dialog that can open the Wi-Fi settings.
 */
package com.pelredor.bdp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.pelredor.bdp.R;

public class NetworkStateUtil {
	private static final String TAG = "NetworkStateUtil";

	/**
	 * 判断网络是否在线
	 */
	public static boolean checkNet(Context context) {
		// 判断是否联网
		boolean netStatus = true;

		// 1. 检查wifi连接是否可用
		boolean wifiConnectivity = NetworkStateUtil.isWIFIConnectivity(context);
		// 2. 检查apn是否可用
		boolean apnConnectivity = NetworkStateUtil.isAPNConnectivity(context);

		// Offline only when both checks fail; one connected type is enough.
		if (!apnConnectivity && !wifiConnectivity) {
			LogUtil.i(TAG, "检测到当前没有可用的网络");
			// 如果都不可用，则设置无网络状态
			netStatus = false;
		} else {
			LogUtil.i(TAG, "检测到当前有可用的网络");
		}
		return netStatus;
	}

	/**
	 * 处理网络状态
	 * 
	 * @param context
	 * @return 是否需要继续操作
	 * */
	public static boolean handleNetState(final Context context) {
		checkNet(context);
		return true;
	}

	/**
	 * 判断apn是否可用
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isAPNConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null on devices without that network type, which counts as not
		// connected.
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean netStatus = false;
		if (networkInfo != null)
			netStatus = networkInfo.isConnected();
		return netStatus;
	}

	/**
	 * 判断wifi是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWIFIConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean netStatus = false;
		if (networkInfo != null)
			netStatus = networkInfo.isConnected();
		return netStatus;
	}

	public static void checkNetworkInfo(final Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// any network counts, mobile data as well as wifi
		NetworkInfo active = conMan.getActiveNetworkInfo();
		// No active network gives null, which is mapped to DISCONNECTED so the dialog is shown.
		NetworkInfo.State state = active == null ? NetworkInfo.State.DISCONNECTED : active.getState();

		// CONNECTING counts as online, so the dialog does not appear while a link is coming up.
		if (state != NetworkInfo.State.CONNECTED
				&& state != NetworkInfo.State.CONNECTING) {
			AlertDialog.Builder wifiAlert = new AlertDialog.Builder(context);
			String title = "提示";
			wifiAlert.setTitle(title).setIcon(
					R.drawable.ic_alerts_and_states);
			String msg = "亲，您的手机当前没有连接到网络哟，赶紧去设置一下网络链接吧，我等你回来(⊙o⊙)哦！！！";
			wifiAlert.setMessage(msg);
			wifiAlert.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							dialog.dismiss();
						}
					});
			wifiAlert.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						// Opens the Wi-Fi settings screen even though mobile data would also
						// satisfy the check.
						public void onClick(DialogInterface dialog,
                                            int whichButton) {
							// 跳转到设置页面
							context.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
							dialog.dismiss();
						}
					});
			// The dialog needs a context that can show windows, such as an Activity.
			wifiAlert.create().show();
		}
	}
}
