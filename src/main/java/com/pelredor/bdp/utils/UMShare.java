package com.pelredor.bdp.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Sets up the share service with a link, its title and text; the caller opens the share board.
 */
public class UMShare {

	public static UMSocialService ShareUrl(Activity activity, String url, String title, String content, int icon) {
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		service.setShareContent(title + "\n" + content + "\n" + url);
		return service;
	}
}
