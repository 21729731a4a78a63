/*
 * Checks text against patterns for a mobile number and an e-mail address, and null gives false
 * rather than an exception.
 */
package com.pelredor.bdp.utils;

import java.util.regex.Pattern;

public class VerifyUtil {

	/**
	 * A mainland mobile number: 11 digits starting 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean checkEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}
}
