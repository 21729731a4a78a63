/*
 * Resolves the platform API level once into SDK: it reads SDK_INT by reflection, or parses the
 * older SDK string when that field does not exist.
 */
package com.pelredor.bdp.qrcode.wifi.connector;

import android.os.Build;

public class Version {
	public static final int SDK = get();
	
	private static int get() {
		int version;
		java.lang.reflect.Field field;
		try {
			field = Build.VERSION.class
					.getField("SDK_INT");
			version = field.getInt(null);
		} catch (NoSuchFieldException e) {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return version;
	}
}
