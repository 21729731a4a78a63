/*
 * BuildConfig.DEBUG is false in release builds, so these calls write nothing there, though callers
 * still build the message strings.
 */
package com.pelredor.bdp.utils;

import android.util.Log;

import com.pelredor.bdp.BuildConfig;

/**
 * Writes to the Android log only in debug builds.
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}
}
