/*
 * Classifies a raw API reply as "Success" or "Failed". Null, the string "null", an empty string,
 * an object holding "error", or a "result" without a message or with one ending in "fail" all
 * fail. Any other non-empty value, JSON or not, succeeds.
 */
package com.me.rmm.opm;

import com.me.rmm.ads.RmmApiErrorHandling;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpmApiErrorHandling extends RmmApiErrorHandling{
	private static Logger logger = Logger.getLogger("RmmLogger");

	public String apiResponseCheck(Object responseObject) throws JSONException{
		if (responseObject != null && !responseObject.equals("null") && !responseObject.equals("")) {
			if (responseObject instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) responseObject;
				if (jsonObject.has("error")) { return "Failed"; }
				if(jsonObject.has("result")){
				// A "result" that is not a JSON object makes getJSONObject throw JSONException to
				// the caller. For example, a message of "Update fail" ends in "fail" and is
				// reported as "Failed".
				String apiResponse = jsonObject.getJSONObject("result").has("message")? jsonObject.getJSONObject("result").getString("message") : "fail";
				if(apiResponse.endsWith("fail")){ return "Failed"; }
				}
			}
			return "Success";
		}
		return "Failed";
	}
}
