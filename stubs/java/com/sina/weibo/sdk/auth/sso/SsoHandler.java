package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's single sign-on: the Weibo client is not on this device, so
 * authorising fails at once (on the main thread) with "Weibo client not installed".
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    /**
     * Always fails here; the Weibo SDK instead authorises through the Weibo client or a web page.
     */
    public void authorize(final WbAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new WbConnectErrorMessage("-1", "Weibo client not installed"));
            }
        });
    }

    /**
     * authorize never opens an authorising screen, so no activity result belongs to it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
