// Stand-in for the host's API error handling: a product plug-in judges its server's answers.
package com.me.rmm.ads;

import com.me.rmm.ads.util.AdsCommonUtilExtn;

import org.json.JSONException;

public abstract class RmmApiErrorHandling {
	/** "Success" or "Failed" for one answer of the product's server. */
	public abstract String apiResponseCheck(Object responseObject) throws JSONException;

	/** Hands the answer to the handler class that the plug-in descriptor names. */
	public static String apiResponseCheck(Long productId, Object responseObject) throws JSONException {
		return ((RmmApiErrorHandling) AdsCommonUtilExtn.newInstance("api.error.handling")).apiResponseCheck(responseObject);
	}
}
