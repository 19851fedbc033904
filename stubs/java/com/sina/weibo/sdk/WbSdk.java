package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the (4.x) Weibo SDK's entry point. The Weibo client is not on this device, so the
 * SDK only keeps the app's registration; authorising and sharing answer "not installed".
 */
public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
