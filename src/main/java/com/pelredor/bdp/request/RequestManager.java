/*
 * Lazily created singleton holding one Volley request queue and the server URL. init must be
 * called with the Application before the first getInstance, because the constructor reads both
 * values from it.
 */
package com.pelredor.bdp.request;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelredor.bdp.utils.PropertiesUtil;

public class RequestManager {
	private static RequestManager requestManager;
	private RequestQueue mRequestQueue;
	private static Application application;
	public final String SERVER_URL;

	private RequestManager() {
		mRequestQueue = Volley.newRequestQueue(application);
		SERVER_URL = PropertiesUtil.getServerUrl(application);
	}

	public static void init(Application application) {
		RequestManager.application = application;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static RequestManager getInstance() {
		if (null == requestManager) {
			requestManager = new RequestManager();
		}
		return requestManager;
	}

	public void addGetRequest(Request<?> request) {
		mRequestQueue.add(request);
	}
	
	/**
	 * Volley cancels every queued request whose tag equals this object.
	 */
	public void cancelAllByTag(Object tag){
		mRequestQueue.cancelAll(tag);
	}

}
