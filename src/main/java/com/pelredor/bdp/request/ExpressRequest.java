/*
 * Request for the express detail method. Its payload takes "nu" and "flag" from the first two
 * values and an optional "com" from the third.
 */
package com.pelredor.bdp.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressRequest extends BaseRequest{

	@Override
	public String getMethodName(){
		return "bdps.express.detail.get";
	}

	@Override
	public void setJsonObjectValue(String... values) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("nu", values[0]);
			jsonObject.put("flag", values[1]);
			// "com" is left out when the third value is missing or empty.
			if (values.length>2 && !TextUtils.isEmpty(values[2])) {
				jsonObject.put("com", values[2]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonObjectValue = jsonObject.toString();
	}

	@Override
	public String getRequestTag() {
		return ExpressRequest.class.getSimpleName();
	}

}
