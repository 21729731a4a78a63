/*
 * Reads appConfig.properties from the app's assets into a fresh Properties on every call. Each
 * getter reads one key, logs an error when the key is missing and returns null. Nothing is cached,
 * so every getter reopens the asset.
 */
package com.pelredor.bdp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * 描述：获取assets目录下的属性配置文件配置的属性值
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";

	public static Properties getProperties(Context context) {
		Properties props = new Properties();
		
		try {

			// 获取assets资源管理器
			AssetManager assetManager = context.getAssets();
			// 通过管理器打开文件并读取, closed once read
			try (InputStream in = assetManager.open("appConfig.properties")) {
				props.load(in);
			}

		} catch (IOException e) {
			// If the asset cannot be opened or read, an empty or partly filled Properties is
			// returned, and the getters then yield null.
			e.printStackTrace();

		}
		
		return props;
	}
	
	public static String getServerUrl(Context context) {
		Properties props = getProperties(context);
		
		String serverUrl = props.getProperty("serverUrl");
		
		if (serverUrl == null) {
			LogUtil.e(TAG, "serverUrl acquire failed");
		}
		return serverUrl;
	}
	
	public static String getApkNamePrefix(Context context) {
		Properties props = getProperties(context);
		
		String apkNamePrefix = props.getProperty("apkNamePrefix");
		
		if (apkNamePrefix == null) {
			LogUtil.e(TAG, "apkNamePrefix acquire failed");
		}
		return apkNamePrefix;
	}
	
	public static String getApkDownloadUrlPrefix(Context context) {
		Properties props = getProperties(context);
		
		String apkDownloadUrlPrefix = props.getProperty("apkDownloadUrlPrefix");
		
		if (apkDownloadUrlPrefix == null) {
			LogUtil.e(TAG, "apkDownloadUrlPrefix acquire failed");
		}
		return apkDownloadUrlPrefix;
	}
}
