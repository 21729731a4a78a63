/*
 * True only for MEDIA_MOUNTED; read-only mounted storage and every other state give false.
 */
package com.pelredor.bdp.utils;

import android.os.Environment;

public class SDcardUtil {
	
	/** 
	* 判断设备Sdcard是否已挂载
	*/
	public static boolean hasSdcard() {
		boolean result = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			result = true;
		}
		return result;
	}
}
