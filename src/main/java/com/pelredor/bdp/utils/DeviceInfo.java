/*
 * Returns the telephony device ID after logging it; getDeviceId needs the phone-state permission
 * and returns null when no ID is available.
 */
package com.pelredor.bdp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();
		LogUtil.i(TAG, "deviceId = " + deviceId);
		
		return deviceId;
	}
}
