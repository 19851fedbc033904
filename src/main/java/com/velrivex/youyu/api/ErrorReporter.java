/*
 * Sends an error message to the server with type "0" and discards the reply, only closing its body
 * when a response with a body comes back.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import okhttp3.Response;

public class ErrorReporter {

	public static void pushErrorMsg(String errorMsg) {
		Response response = ApiClient.executeHttp("ErrorDataManager_Internet", "/api/1.0/errorMsg/errorMsgPush",
				new RequestConfig.ParamsBuilder()
						.addParam("errorMsg", errorMsg)
						.addParam("type", "0")
						.build());
		if (response != null && response.body() != null) {
			response.body().close();
		}
	}
}
