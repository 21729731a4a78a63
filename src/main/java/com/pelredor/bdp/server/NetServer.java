/*
 * Builds and queues HTTP GET calls to one backend. Each public request method fills a JSON payload
 * from its arguments, adds four common query pairs through addPublic, and names a remote method.
 * It then form-encodes all of these onto the server URL read through the stored Context and hands
 * a Volley StringRequest to RequestManager. The pairs collect in one instance list that each
 * method clears first, so request methods must not run at the same time on different threads.
 * getInstance must run before any request, since it stores the Context the URL lookup reads, and
 * results reach the caller only through the Listener and ErrorListener passed in.
 */
package com.pelredor.bdp.server;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.activities.BarcodeResultActivity;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.utils.Base64;
import com.pelredor.bdp.utils.PropertiesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

/**
 * Singleton that sends every call to the same server URL as a GET request, with a method name and
 * a JSON payload in the query string. All requests share one tag, so removeAll cancels every one
 * still pending.
 */
public class NetServer {
	private static String TAG = "NetServer";
	/**
	 * Taken once when the singleton is built; every request method queues into this same manager,
	 * and removeAll asks it to cancel by tag.
	 */
	protected RequestManager requestManager = RequestManager.getInstance();
	/**
	 * Scratch list for the query pairs of the request being built: cleared, filled with the common
	 * pairs, then the JSON and method pairs, then formatted into the URL before the method
	 * returns, so its contents only matter during one call.
	 */
	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	private static NetServer mInstance;
	/**
	 * Static and replaced on every getInstance call; the request methods read the server URL
	 * through whichever Context was passed last.
	 */
	private static Context mContext;

	/**
	 * 取消所有请求
	 */
	public void removeAll() {
		// The same string every request method sets as its tag, so the cancel reaches requests
		// from all of them, not only barcode lookups.
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		requestManager.cancelAllByTag(requestTag);
	}

	/**
	 * 管理单例
	 */
	public static NetServer getInstance(Context context) {
		// Assigned outside the lock and before the null check, so callers that receive the already
		// built instance still swap in their own Context.
		mContext = context;
		// The unsynchronized test skips the lock once the instance exists; the second test inside
		// the lock stops two threads that both saw null from each building an instance.
		if (mInstance == null) {
			synchronized (NetServer.class) {
				if (mInstance == null) {
					mInstance = new NetServer();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 通用接口
	 */
	public void common(String username, String type, JSONObject ins, Listener<String> response,
					   ErrorListener error) {
		// Drop the pairs left from the previous call; without this the new URL would repeat the
		// old timestamp, keys and payload.
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			// ins is stored as a nested object, so the payload holds username, type and ins at the
			// top level with the fields of ins beneath it.
			object.put("username", username);
			object.put("type", type);
			System.out.println("jb:" + ins);
			// A null ins makes this toString call throw NullPointerException, which is not a
			// JSONException, so it escapes the catch and no request is sent.
			System.out.println("jb:" + ins.toString());
			object.put("ins", ins);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("object:" + object.toString());
		// addPublic runs after the clear and before the payload pairs, which puts timestamp,
		// format, app key and sign first in the query string, then the JSON payload, then the
		// method name.
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.common.interface"));

		// URLEncodedUtils.format joins the pairs as name=value with '&' in list order and
		// form-encodes each in UTF-8, so a space in the payload becomes '+' while quotes and
		// braces become percent escapes.
		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		// Volley passes the response body as a String to response, or the failure to error; this
		// method returns before either runs.
		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		// Every request from this class carries the same tag, which removeAll cancels. A new
		// request leaves the pending ones alone, so a screen's banner and news requests both load.
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 添加公有参数
	 */
	private void addPublic() {
		// "HH" is the 24-hour clock, so 14:05:09 is sent as 14:05:09. Digits follow the default
		// locale.
		java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Formatted from the device clock in the default time zone, once per request.
		String timeStamp = simpleDateFormat.format(new Date());
		// addPublic only appends, so callers clear the list first; calling it twice for one
		// request would send every common name twice.
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolTimeStamp, timeStamp));
		// 请求格式json
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolFormat, "json"));
		// 应用标识
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolApp_key, "YOUR_APP_KEY"));
		// 签名
		parameters.add(new BasicNameValuePair(
				CommonConstant.communicationProtocolSign, "YOUR_SIGN"));
	}

	/**
	 * 获取收藏列表
	 */
	public void getCollect(String username, String type, int page, int size, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		// Looked up through PropertiesUtil on each call rather than kept in a field.
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);
			object.put("type", type);
			// page and size go in as JSON numbers here, so page 2 is written as 2, whereas
			// getMessage, getNews and getQrCode send them as strings such as "2".
			object.put("page",page);
			object.put("size",size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.user.favorite.get"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 查询条码信息
	 */
	public void codeAuth(String code, String type,String format, String latitude, String longitude, String username,
			Listener<String> response, ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {

			// The code is sent as its bytes in the platform default charset passed through
			// Base64.toString, not as raw text; a null code throws NullPointerException here,
			// outside the JSONException catch.
			object.put("code", Base64.toString(code.getBytes()));
			object.put("type", type);
			object.put("username", username);
			// Latitude, longitude and format pass through as the caller's strings, unchanged.
			object.put("latitude", latitude);
			object.put("longitude", longitude);
			object.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.ware.barcode.main.get"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 取消收藏
	 */
	public void cancellCollecttion(List<String> codes, String latitude, String longitude, String username,
			Listener<String> response, ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);
			object.put("latitude", latitude);
			object.put("longitude", longitude);
			// imei and imsi are sent as empty strings and flag is fixed at "3" here, while
			// handleCollecttion calls the same remote method with a flag the caller chooses.
			object.put("imei", "");
			object.put("imsi", "");
			object.put("flag", "3");
			// fastjson writes the List as a JSON array, so codes ["a","b"] gives "code":["a","b"]
			// and an empty list gives "code":[].
			object.put("code", codes);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		// For this fastjson object toJSONString yields the same compact text that toString does in
		// the other methods.
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toJSONString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.user.favorite.mod"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取消息列表
	 */
	public void getMessage(String username, int page, int size, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);
			// page and size are turned into strings first, so page 3 and size 20 are sent as "3"
			// and "20".
			object.put("page", page+"");
			object.put("size", size+"");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.feed.private.letter"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取轮播图
	 */
	public void getBanner(String username,int type, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		// Only 0 asks for bdps.app.get_dynamic_page_info; any other value, negatives included,
		// asks for bdps.app.get.ency.carousel. type itself is not put into the payload, which
		// holds only the username.
		if (type==0){
			parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.get_dynamic_page_info"));
		}else{
			parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
					"bdps.app.get.ency.carousel"));
		}


		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取资讯
	 */
	public void getNews(int page,int size,int type,int tag, Listener<String> response,
			 ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("page", page+"");
			object.put("size", size+"");
			// The payload's "type" key takes the tag argument, not type; type only chooses the
			// remote method below, so type 1 with tag 5 calls bdps.app.get.ency.news with
			// "type":5.
			object.put("type", tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		// 0 selects bdps.app.get.news.info; every other value goes to bdps.app.get.ency.news.
		if (type==0){
			parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
					"bdps.app.get.news.info"));
		}else{
			parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
					"bdps.app.get.ency.news"));
		}

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取品牌
	 */
	public void getBrand(Listener<String> response, ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		// With no arguments the payload is the empty object {}, and it is still sent as the json
		// pair like in every other call.
		JSONObject object = new JSONObject();

		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.get.brand.list"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取活动
	 */
	public void getActivity(String username, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();
		try {
			object.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		// As in getUserInfo, the payload carries only the username, and the method name alone
		// tells the server which list to return.
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.get.activity.list"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 操作二维码信息
	 */
	public void opQrCode(String username,JSONArray ids,String op,String content,String type, Listener<String> response, ErrorListener error) {

		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		// The org.json object writes the org.json JSONArray ids as a nested JSON array; org.json's
		// put also drops a key whose value is null, so a null username, op, content or type is
		// left out of the payload.
		org.json.JSONObject object = new org.json.JSONObject();
		try {

			System.out.println(ids);
			object.put("username", username);
			object.put("id", ids);
			object.put("op",op);
			object.put("content", content);
			object.put("type", type);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.op.qrcode.info"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}
	/**
	 * 获取二维码列表
	 */
	public void getQrCode(String username, String type,int page,int size, Listener<String> response, ErrorListener error) {

		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();
		try {
			object.put("username", username);
			object.put("type", type);
			// Sent as strings, for example page 1 and size 10 become "1" and "10".
			object.put("page", page+"");
			object.put("size", size+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
					"bdps.app.get.qrcode.list"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(String username, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.user.base.get"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 修改用户信息
	 */
	public void updateUserInfo(Map<String,Object> modifyContent, String username,Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		// The payload sent is built from this map: username plus modify_content, a nested object
		// made from the caller's map, so a map holding nickname x gives
		// "modify_content":{"nickname":"x"}.
		Map<String,Object> params = new HashMap<>();
		params.put("username", username);
		params.put("modify_content",new JSONObject(modifyContent));
		JSONObject jsonObject = new JSONObject(params);
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, jsonObject.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.user.modify"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 收藏
	 */
	public void handleCollecttion(String code, String latitude, String longitude, String username,int flag,String type,
			Listener<String> response, ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("username", username);
			object.put("latitude", latitude);
			object.put("longitude", longitude);
			object.put("imei", "");
			object.put("imsi", "");
			// flag is sent as a string, so 1 becomes "1"; code goes in as a single string rather
			// than the array cancellCollecttion sends, and type is added.
			object.put("flag", flag+"");
			object.put("code", code);
			object.put("type", type);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toJSONString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.user.favorite.mod"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 获取评论列表
	 */
	public void getComment(String barcode, String id, String page_count, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("barcode", barcode);
			object.put("flag", 0);
			// The page key takes the id argument and size takes page_count, both as the caller's
			// strings, while flag is fixed at 0.
			object.put("page", id);
			object.put("size", page_count);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.ware.barcode.comments.get"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 发表评论
	 */
	public void comment(String barcode, String username, String content, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("barcode", barcode);
			// Comments go out with flag 0 and empty latitude and longitude, and the content
			// travels in the query string, so long text makes a long URL.
			object.put("flag", 0);
			object.put("username", username);
			object.put("content", content);
			object.put("latitude", "");
			object.put("longitude", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.ware.barcode.comments.detail.add"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 点赞
	 */
	public void good(String id, int type, String username, Listener<String> response,
			ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		JSONObject object = new JSONObject();

		try {
			object.put("id", id);
			object.put("type", type);
			object.put("username", username);
			// op is fixed at "add", so this call only adds a like; type goes in as a JSON number.
			object.put("op", "add");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.news.like.op"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}

	/**
	 * 删除消息
	 */
	public void delMessage(String username, JSONArray id,
			Listener<String> response, ErrorListener error) {
		parameters.clear();
		String urlStr = PropertiesUtil.getServerUrl(mContext);

		org.json.JSONObject object = new org.json.JSONObject();
		try {
			object.put("username", username);
			// As in opQrCode, org.json nests the id array, so an empty JSONArray is sent as
			// "id":[].
			object.put("id", id);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		addPublic();
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object.toString()));
		parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
				"bdps.app.feed.private.letter.op"));

		urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.i(TAG, urlStr);

		StringRequest getRequest = new StringRequest(Method.GET, urlStr,
				response, error);
		String requestTag = BarcodeResultActivity.class.getSimpleName();
		getRequest.setTag(requestTag);
		requestManager.addGetRequest(getRequest);
	}
}
