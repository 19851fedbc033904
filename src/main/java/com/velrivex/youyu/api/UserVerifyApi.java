/*
 * Asks the server for a verification result for one id and returns the server's raw `code` string.
 * Any missing response, missing code or parse failure returns "-100".
 */
package com.velrivex.youyu.api;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

public class UserVerifyApi {
    private static UserVerifyApi instance = null;

    public static String checkUserVerify(String code, String token){
        // Sets the shared static access token before the request, so this request and every later
        // one use this token.
        com.velrivex.youyu.lib.http.RequestConfig.accessToken = token;
        final Response response = ApiClient.executeHttp("H5DataManager_checkUserVerify", "/api/1.0/user/bigGunJudge", new RequestConfig.ParamsBuilder()
                .addParam("id", code)
                .build());

        if (response != null) {
            try {
                String responseStr = response.body().string();
                JSONObject jsonObject = new JSONObject(responseStr);
                if (!jsonObject.isNull("code")) {
                    return jsonObject.getString("code");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        // "-100" is the fallback for every failure path, and callers tell it apart from real
        // server codes.
        return "-100";
    }
}
