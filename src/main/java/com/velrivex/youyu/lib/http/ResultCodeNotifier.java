/*
 * Maps a server result code to app broadcasts. sendCode forwards to sendCodeWithKey with no key,
 * and that method picks a message for the two known codes and sends the broadcasts; every other
 * code, "0" included, sends nothing.
 */
package com.velrivex.youyu.lib.http;

import android.content.Context;
import android.content.Intent;

/**
 * The app-wide reaction to a server result code. Callers hand over every code they get (also
 * "0"). "2001" (the access token is no longer valid) logs the user out through the
 * "USER_LOGOUT" broadcast; "2001" and "1013" (account banned) are told to the user through the
 * "CODE_MANAGER" broadcast, which the main screen shows as a toast. Safe to call from any thread.
 */
public class ResultCodeNotifier {

    public static void sendCode(Context context, String code) {
        sendCodeWithKey(context, code, null);
    }

    /**
     * Same as {@link #sendCode}; key names the request kind (e.g. "Special_Comment") in the
     * CODE_MANAGER broadcast.
     */
    public static void sendCodeWithKey(Context context, String code, String key) {
        // Nothing is sent for a missing context or code, so callers need no null checks of their
        // own.
        if (context == null || code == null) {
            return;
        }
        String message = null;
        if ("2001".equals(code)) {
            context.sendBroadcast(new Intent("USER_LOGOUT"));
            message = "身份验证失败，请重新登录";
        } else if ("1013".equals(code)) {
            message = "您的账号已被封停";
        }
        if (message != null) {
            Intent intent = new Intent("CODE_MANAGER");
            intent.putExtra("message", message);
            intent.putExtra("code", code);
            // The extra is left out rather than set to null, so receivers can tell a keyed call by
            // hasExtra("key").
            if (key != null) {
                intent.putExtra("key", key);
            }
            context.sendBroadcast(intent);
        }
    }
}
