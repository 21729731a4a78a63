/*
 * Stand-in for the Umeng social SDK's service (not served). Sign-in is not rebuilt: doOauthVerify
 * and getPlatformInfo complete at once, through the listeners, for one stand-in account, with the
 * fields each platform's caller reads. openShare hands the share text to Android's own share
 * chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** The stand-in account that every platform signs in. */
	public static final String ACCOUNT_ID = "20001";
	public static final String ACCOUNT_NAME = "standin";

	private final Config config = new Config();
	private String shareContent = "";

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void openShare(Activity activity, boolean forceToAuthorize) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", ACCOUNT_ID);
		value.putString("openid", ACCOUNT_ID);
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		switch (platform) {
		case WEIXIN:
			info.put("unionid", ACCOUNT_ID);
			info.put("nickname", ACCOUNT_NAME);
			info.put("headimgurl", "");
			info.put("sex", 1);
			break;
		case QQ:
			info.put("screen_name", ACCOUNT_NAME);
			info.put("profile_image_url", "");
			info.put("gender", "男");
			break;
		default:
			info.put("uid", ACCOUNT_ID);
			info.put("screen_name", ACCOUNT_NAME);
			info.put("profile_image_url", "");
			info.put("gender", 1);
			break;
		}
		listener.onComplete(200, info);
	}

	/** The service's settings: the single-sign-on handlers. */
	public static class Config {
		private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

		public void setSsoHandler(UMSsoHandler handler) {
			handlers.put(handler.getRequestCode(), handler);
		}

		public UMSsoHandler getSsoHandler(int requestCode) {
			return handlers.get(requestCode);
		}
	}
}
