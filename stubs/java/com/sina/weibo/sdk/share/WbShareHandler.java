package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler. The Weibo client is not on this device, so a share
 * that may only go through the client is not sent. doResultIntent reads a share result the way
 * the SDK does (extra "_weibo_resp_errcode": 0 success, 1 cancelled, 2 failed).
 */
public class WbShareHandler {

    private static final String TAG = "WbShareHandler";

    public WbShareHandler(Activity activity) {
    }

    /** Nothing to register with: there is no Weibo client. */
    public boolean registerApp() {
        return false;
    }

    /**
     * Only logs in this stub; the Weibo SDK instead opens the Weibo client or, unless clientOnly,
     * a web page to share.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.w(TAG, "Weibo client not installed; nothing shared");
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || callback == null || !extras.containsKey("_weibo_resp_errcode")) {
            return;
        }
        switch (extras.getInt("_weibo_resp_errcode")) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
