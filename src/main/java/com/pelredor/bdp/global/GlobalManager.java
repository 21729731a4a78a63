/*
 * Lazily created process-wide singleton that answers login and position queries through an
 * ILoginBusiness and holds the focus and history DAOs. The static init must run before the first
 * getInstance call, because the private constructor builds both DAOs from the Application that
 * init stores.
 */
package com.pelredor.bdp.global;

import android.app.Application;
import android.content.Context;

import com.pelredor.bdp.bean.GlobalPosition;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.request.RequestManager;

public class GlobalManager {

	private static GlobalManager mInstance;
	private static Application application;

	private ILoginBusiness loginBusiness;
	private FocusDao focusDao;
	private HistoryDao historyDao;
	

	/**
	 * Synchronized so that concurrent first callers still end up sharing one instance.
	 */
	public static synchronized GlobalManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalManager();
		}

		return mInstance;
	}

	public static void init(Application app) {
		application = app;
		RequestManager.init(application);
	}

	private GlobalManager() {
		loginBusiness = new LoginBusiness();
		// Each DAO is given its own UserOpenHelper instance.
		this.focusDao = new FocusDao(new UserOpenHelper(GlobalManager.application));
		this.historyDao = new HistoryDao(new UserOpenHelper(GlobalManager.application));
	}

	// 用户是否登录过
	public boolean isUserLogin(Context context) {
		// The context is passed through so the preferences can be opened.
		return loginBusiness.isUserLogin(context);
	}

	// 获取用户名
	public String getUserName(Context context) {
		return loginBusiness.getUserName(context);
	}

	// 获取用户的位置信息(经纬度坐标)
	public GlobalPosition getUserGlobalPosition(Context context) {
		return loginBusiness.getUserGlobalPosition(context);
	}

}
