// Stand-in for the host's REST client: calls the product server stand-in in this process by API
// name, each parameter as text, as an HTTP request would carry it.
package com.me.rmm.ads.api;

import java.util.Properties;

public class RestAPI {
	private final ProductServer server = ProductServer.INSTANCE;
	private Object responseObject;

	/** The in-process call carries no headers. */
	public void setRequestHeaders(Properties headers) {
	}

	/** Calls the API that RestAPIUtil.getAPIId named; getResponseObject gives the answer. */
	public void execute(String apiId, Properties params) throws Exception {
		responseObject = execute(Long.valueOf(apiId.substring(0, apiId.indexOf(':'))), apiId.substring(apiId.indexOf(':') + 1), params, new Properties());
	}

	public Object getResponseObject() {
		return responseObject;
	}

	public Object execute(Long productId, String apiName, Properties params, Properties headers) throws Exception {
		Properties request = new Properties();
		params.forEach((key, value) -> request.put(String.valueOf(key), String.valueOf(value)));
		return server.handle(apiName, request);
	}
}
