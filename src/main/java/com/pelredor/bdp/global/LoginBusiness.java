/*
 * Implements ILoginBusiness by reading private SharedPreferences: the login flag and user name
 * come from the "loginuser" file, and the coordinates come from the "location" file. Nothing is
 * cached, so each call opens the preferences again through the context.
 */
package com.pelredor.bdp.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelredor.bdp.bean.GlobalPosition;

/**
 * 从SharedPreferences中读取用户登录及位置信息
 * */
public class LoginBusiness implements ILoginBusiness{
	
	private SharedPreferences getSharedPreferences(Context context,String name){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/**
	 * 从shareDreference中获取当前用户是否已登录
	 */
	@Override
	public boolean isUserLogin(Context context) {
		// Returns false when no flag has been stored.
		return getSharedPreferences(context,"loginuser").getBoolean("isLogin", false);
	}


	/**
	 * 从shareDreference中获取当前登录的用户名
	 */
	@Override
	public String getUserName(Context context){
		// Returns an empty string when no name has been saved.
		return getSharedPreferences(context,"loginuser").getString("loginUser", "");
	}

	/**
	 * 从sharePreference中获取当前的经纬度坐标信息
	 */
	@Override
	public GlobalPosition getUserGlobalPosition(Context context) {
		SharedPreferences sp = getSharedPreferences(context,"location");
		String longitude=sp.getString("location_Longitude","");
		String latitude=sp.getString("location_latitude","");
		// Missing keys give empty strings, and latitude is passed before longitude.
		return new GlobalPosition(latitude, longitude);
	}

}
