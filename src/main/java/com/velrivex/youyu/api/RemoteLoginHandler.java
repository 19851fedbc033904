package com.velrivex.youyu.api;

import java.util.Map;

import okhttp3.Response;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.LogUtils;

/**
 * Reports remote login events to the server.
 */
public class RemoteLoginHandler {

    /**
     * Sends the user's device information to the remote login endpoint.
     *
     * @param userId The ID of the user
     * @param deviceToken The device token
     * @param deviceType The type of the device
     * @param deviceBrand The brand of the device
     */
    public static void sendRemoteLogin(String userId, String deviceToken, String deviceType, String deviceBrand) {

        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("deviceToken", deviceToken)
                .addParam("deviceType", deviceType)
                .addParam("deviceBrand", deviceBrand)
                .build();

        // Declared outside the try so the finally block can close the body.
        Response httpResponse = null;
        try {
            // No access token is set here, so the request carries whatever token RequestConfig
            // already holds.
            httpResponse = ApiClient.executeHttp(
                    "RemoteLoginManager_sendRemoteLogin",
                    "/api/1.0/user/handleRemoteLogin",
                    params);

            // Any non-null response is treated as success whatever its status or code.
            if (httpResponse != null) {
                // log the remote login success
                LogUtils.log("Test", "登录服务器 网易云信登录成功");
                // The response body is not read
                httpResponse.body().close();
            }
        } catch (Exception e) {
            // Every exception is swallowed, and the caller receives no result either way.
            e.printStackTrace();
        } finally {
            if (httpResponse != null && httpResponse.body() != null) {
                httpResponse.body().close();
            }
        }
    }
}
