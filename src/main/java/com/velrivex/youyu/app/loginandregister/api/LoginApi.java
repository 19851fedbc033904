/*
 * Every call builds its form fields with RequestConfig.ParamsBuilder and runs
 * ApiClient.executeHttps under the caller's tag. It hands the Response to readBody, which returns
 * the body text unparsed and closes the body on every path. Because the Response is returned
 * directly, each method blocks its calling thread until the answer has been read. The JSON is left
 * to the caller, so a server error still comes back as its own JSON text and never as "-100".
 */
package com.velrivex.youyu.app.loginandregister.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * 登录api. Each call returns the server's raw JSON answer, or "-100" when no answer came or it
 * could not be read. Passwords are sent AES-encrypted with the key made from the stamp the
 * server handed out for deviceId (a missing deviceId is sent as "-1", the key StampTimeFetcher
 * asks the stamp for).
 */
public class LoginApi {

    /**
     * 手机号密码登录
     *
     * @param phone    手机号
     * @param password AES 加密后的密码
     * @param deviceId 设备id (the stamp key)
     * @param mac      客户端类型 / mac
     * @param serial   设备型号 / 序列号
     * @param imei     设备imei
     */
    public static String accountLogin(String tag, String phone, String password, String deviceId,
                                      String mac, String serial, String imei) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("deviceId", deviceId == null ? "-1" : deviceId)
                .addParam("mac", mac)
                .addParam("serial", serial)
                .addParam("imei", imei)
                .build();
        // Login uses the 1.1 path while the other two calls here use 1.0.
        return readBody(ApiClient.executeHttps(tag, "/api/1.1/user/accountLogin", params));
    }

    /**
     * 自动登录: checks a stored user id and access token.
     */
    public static String accountSecondLogin(String tag, String userId, String token) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .setAccessToken(token)
                .addParam("id", userId)
                .addParam("access_token", token)
                .build();
        return readBody(ApiClient.executeHttps(tag, "/api/1.0/user/accountSecondLogin", params));
    }

    /**
     * 微信登录 / 微信绑定手机号
     *
     * @param phone         手机号
     * @param openId        微信openid
     * @param loginSource   "1" 绑定已有账号, "2" 新注册
     * @param validate      短信验证码
     * @param password      AES 加密后的密码
     * @param wxAccessToken 微信access_token
     * @param deviceId      设备id (the stamp key)
     */
    public static String weChatLogin(String tag, String phone, String openId, String loginSource,
                                     String validate, String password, String wxAccessToken,
                                     String deviceId, String imei, String mac, String serial) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("phone", phone)
                .addParam("openId", openId)
                .addParam("loginSource", loginSource)
                .addParam("validate", validate)
                .addParam("password", password)
                .addParam("wxAccessToken", wxAccessToken)
                .addParam("deviceId", deviceId == null ? "-1" : deviceId)
                .addParam("imei", imei)
                .addParam("mac", mac)
                .addParam("serial", serial)
                .build();
        return readBody(ApiClient.executeHttps(tag, "/api/1.0/user/weChatLogin", params));
    }

    private static String readBody(Response response) {
        // A null response, where executeHttps produced no answer, becomes "-100" without touching
        // any body.
        if (response == null) {
            return "-100";
        }
        try {
            // string() reads the whole body as text, and OkHttp allows a body to be read only
            // once.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "-100";
        } finally {
            // Runs on success and after an IOException alike; OkHttp's string() already closes the
            // body, and closing again does no harm.
            response.body().close();
        }
    }
}
