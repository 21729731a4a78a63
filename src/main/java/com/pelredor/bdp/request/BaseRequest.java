/*
 * Builds GET URLs for server calls. Subclasses supply a method name, a tag and the JSON payload
 * through setJsonObjectValue, and getHttpGetRequestUrl joins the server URL, the URL-encoded
 * payload and the system parameters.
 */
package com.pelredor.bdp.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseRequest {
	/**
	 * 系统级参数
	 */
	static final String SYSTEM_PARAMS_FORMAT="app_key=%s&sign=%s&timestamp=%s&method=%s&format=json";
	/**
	 * json数据
	 */
	protected String jsonObjectValue;
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	public abstract String getMethodName();
	public abstract void setJsonObjectValue(String... values);
	public abstract String getRequestTag();
	
	/**
	 * The timestamp is URL-encoded because the formatted time contains a space and colons.
	 */
	private String getSystemParams() throws UnsupportedEncodingException{
		return String.format(SYSTEM_PARAMS_FORMAT, 
				"YOUR_APP_KEY",
				"YOUR_APP_SIGN",
				URLEncoder.encode(format.format(new Date()),"utf-8"),
				getMethodName());
	}
	
	public String getHttpGetRequestUrl(){
		String url="";
		// When no payload has been set, url stays empty. The result then starts with "&" and holds
		// only the system parameters, with no server URL.
		if(!TextUtils.isEmpty(jsonObjectValue)){
			try {
				url = new StringBuilder(String.valueOf(RequestManager.getInstance().SERVER_URL)).append("?bdps_param_json=")
						.append(URLEncoder.encode(jsonObjectValue, "utf-8")).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			url = new StringBuilder(url).append("&").append(getSystemParams()).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
}
