package com.pelredor.bdp.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String strToMD5str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
