/*
 * Request for the express company method. Its payload holds "flag" from the first value and, when
 * a second value is given, "nu" from it.
 */
package com.pelredor.bdp.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressCompanyRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return "bdps.express.company.get";
	}

	@Override
	public void setJsonObjectValue(String... values) {
		JSONObject jsonObject = new JSONObject();
		try {
			// At least one value is required; an empty array throws ArrayIndexOutOfBoundsException
			// here.
			jsonObject.put("flag", values[0]);
			if (values.length >1) {
				jsonObject.put("nu", values[1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonObjectValue = jsonObject.toString();
	}

	@Override
	public String getRequestTag() {
		return ExpressCompanyRequest.class.getSimpleName();
	}

}
