/*
 * Stand-in for the Baidu map SDK's initializer (not served; its AARs need native libraries).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
