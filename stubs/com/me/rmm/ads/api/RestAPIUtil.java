// Stand-in for the host's REST API registry: an API's id is its product id and name as text.
package com.me.rmm.ads.api;

public class RestAPIUtil {
	public static String getAPIId(Long productId, String apiName) {
		return productId + ":" + apiName;
	}
}
