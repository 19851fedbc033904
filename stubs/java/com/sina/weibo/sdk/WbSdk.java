package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the (4.x) Weibo SDK's entry point. The Weibo client is not on this device, so
 * authorising and sharing answer "not installed" and the app's registration has nothing to set up.
 */
public class WbSdk {

    /**
     * Does nothing here, unlike the Weibo SDK's initialisation.
     */
    public static void install(Context context, AuthInfo info) {
    }
}
