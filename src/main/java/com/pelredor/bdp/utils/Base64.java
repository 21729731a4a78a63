package com.pelredor.bdp.utils;

/**
 * The Base64 text the backend protocol carries scanned codes in.
 */
public class Base64 {

	public static String toString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
