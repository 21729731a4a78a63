/*
 * Stand-in for the Umeng social SDK's single-sign-on handler (not served): no platform app is
 * opened, so there is no result to take.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
