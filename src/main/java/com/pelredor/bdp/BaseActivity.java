/*
 * Base screen for the app's activities. Each one registers with ActivitiesManager when created, is
 * removed from it on back press, and refreshes the isConnected flag every time it becomes visible.
 */
package com.pelredor.bdp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;

public class BaseActivity extends FragmentActivity {

	/**
	 * Refreshed in onStart, so subclasses should read it only after super.onStart() has run.
	 */
	protected boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.i(getClass().getSimpleName(), "onCreate()");

		ActivitiesManager.getAppManager().addActivity(this);// 加入Activity管理

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LogUtil.i(getClass().getSimpleName(), "onBackPressed()");

		ActivitiesManager.getAppManager().finishActivity(this); // 退出当前Activity
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(getClass().getSimpleName(), "onStart()");

		isConnected = NetworkStateUtil.handleNetState(this);

		LogUtil.d("BaseActivity", "isConnected : " + isConnected);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(getClass().getSimpleName(), "onResume()");
	}

	/**
	 * Returns 1 when the package lookup throws, so callers always get a number.
	 */
	public int getVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		int version = 1;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Uses the application context so that the toast does not keep a reference to this activity.
	 */
	public void showToast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

}
