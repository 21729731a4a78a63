/*
 * Request for the barcode attention-add method. The payload maps four positional values to
 * barcode, username, flag and mark.
 */
package com.pelredor.bdp.request;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return "bdps.ware.barcode.attention.add";
	}

	@Override
	public void setJsonObjectValue(String... values) {
		JSONObject jsonObject = new JSONObject();
		try {
			// All four values must be present in this order; a shorter array throws
			// ArrayIndexOutOfBoundsException.
			jsonObject.put("barcode", values[0]);
			jsonObject.put("username", values[1]);
			jsonObject.put("flag", values[2]);
			jsonObject.put("mark", values[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonObjectValue = jsonObject.toString();
	}

	@Override
	public String getRequestTag() {
		return FocusRequest.class.getSimpleName();
	}

}
