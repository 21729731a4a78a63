/*
 * Contract for reading login state, user name and saved position through a Context.
 */
package com.pelredor.bdp.global;

import android.content.Context;

import com.pelredor.bdp.bean.GlobalPosition;

public interface ILoginBusiness {

	public boolean isUserLogin(Context context);

	public String getUserName(Context context);

	public GlobalPosition getUserGlobalPosition(Context context);

}
