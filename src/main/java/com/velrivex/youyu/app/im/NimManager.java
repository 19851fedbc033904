/*
 * Static helpers only, with no state of their own; init has to run before the rest, because every
 * other method fetches AuthService from NIMClient. Both logins return at once, and the SDK calls
 * their callback later. login only logs its outcome, while loginAndBroadcast reports it through
 * broadcasts limited to this app's package.
 */
package com.velrivex.youyu.app.im;

import android.content.Context;
import android.content.Intent;

import com.velrivex.youyu.lib.util.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The app's glue over the NetEase IM SDK: SDK set-up, IM login and logout. loginAndBroadcast tells
 * the app the outcome through the broadcasts "YUN_XIN_LOGIN_SUCCESS" (extra "type") and
 * "YUN_XIN_LOGIN_FAIL" (extra "code"), which NavigationActivity answers.
 */
public class NimManager {

    /**
     * Called once per process from MainApplication.onCreate.
     */
    public static void init(Context context) {
        NIMClient.init(context);
    }

    /**
     * Logs in to IM without telling the app; used for the guest account.
     */
    public static void login(final String accId, String token, Context context) {
        // The outcome only reaches the log, so nothing in the app can react to a failed guest
        // login.
        NIMClient.getService(AuthService.class).login(new LoginInfo(accId, token))
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        LogUtils.log(null, "云信登录成功 " + accId);
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtils.log(null, "云信登录失败 code = " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                    }
                });
    }

    /**
     * Logs in to IM, then broadcasts YUN_XIN_LOGIN_SUCCESS with the given type, or
     * YUN_XIN_LOGIN_FAIL with the failure code (-1 for an exception).
     */
    public static void loginAndBroadcast(String accId, String token, Context context, final String type) {
        // Holds the application context, so a callback arriving after the calling activity has
        // finished neither uses nor keeps that activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NIMClient.getService(AuthService.class).login(new LoginInfo(accId, token))
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // setPackage limits delivery to receivers inside this app's package.
                        appContext.sendBroadcast(new Intent("YUN_XIN_LOGIN_SUCCESS")
                                .setPackage(appContext.getPackageName())
                                .putExtra("type", type));
                    }

                    @Override
                    public void onFailed(int code) {
                        sendLoginFail(appContext, code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        // An exception is reported as code -1, so receivers handle it through the
                        // same fail broadcast as a code from the server.
                        sendLoginFail(appContext, -1);
                    }
                });
    }

    public static void logout2() {
        // Ends the SDK session; no broadcast follows, unlike the login.
        NIMClient.getService(AuthService.class).logout();
    }

    private static void sendLoginFail(Context context, int code) {
        context.sendBroadcast(new Intent("YUN_XIN_LOGIN_FAIL")
                .setPackage(context.getPackageName())
                .putExtra("code", code));
    }
}
