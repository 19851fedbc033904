/*
 * The calls build their parameters like LoginApi but reduce the answer to its "code" field through
 * readCode. A missing response, an unreadable body, invalid JSON and an absent or null code all
 * yield "-100", and the body is closed whenever a response exists. Callers compare the result as a
 * string, for example "0" for success or "1005" from checkPhoneNum.
 */
package com.velrivex.youyu.app.loginandregister.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册和找回密码api. Each call returns the server's code ("0" = success), or "-100" when no answer
 * came or it could not be read.
 */
public class UserApi {

    /**
     * 发送短信验证码
     *
     * @param type "1" 注册/绑定, "2" 找回密码, "3" 提现
     */
    public static String sendVerificationCode(String tag, String phone, String type) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .addParam("type", type)
                .build();
        // Only the code comes back; anything else the server sends with it is dropped by readCode.
        return readCode(ApiClient.executeHttps(tag, "/api/1.0/user/sendVerificationCode", params));
    }

    /**
     * 验证手机号: 1003 不合法, 1004/1014 已注册, 1005 未注册
     */
    public static String checkPhoneNum(String tag, String phone) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .build();
        return readCode(ApiClient.executeHttps(tag, "/api/1.0/user/checkPhoneNum", params));
    }

    /**
     * 注册
     *
     * @param password AES 加密后的密码
     * @param validate 短信验证码
     * @param deviceId 设备id (the stamp key; missing = "-1")
     */
    public static String register(String tag, String phone, String password, String validate, String deviceId) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("validate", validate)
                .addParam("deviceId", deviceId == null ? "-1" : deviceId)
                .build();
        return readCode(ApiClient.executeHttps(tag, "/api/1.0/user/register", params));
    }

    /**
     * 找回密码
     *
     * @param password AES 加密后的新密码
     * @param validate 短信验证码
     * @param deviceId 设备id (the stamp key; missing = "-1")
     */
    public static String resetPassword(String tag, String phone, String password, String validate, String deviceId) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("validate", validate)
                .addParam("deviceId", deviceId == null ? "-1" : deviceId)
                .build();
        return readCode(ApiClient.executeHttps(tag, "/api/1.0/user/resetPassword", params));
    }

    private static String readCode(Response response) {
        // Stays "-100" unless a code is read, for example for a body {"msg":"x"} or for a body
        // that is not JSON.
        String code = "-100";
        if (response != null) {
            try {
                JSONObject root = new JSONObject(response.body().string());
                if (!root.isNull("code")) {
                    // getString turns a numeric code into text, so {"code":1005} gives "1005".
                    code = root.getString("code");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                response.body().close();
            }
        }
        return code;
    }
}
