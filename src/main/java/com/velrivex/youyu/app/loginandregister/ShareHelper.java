/*
 * Shares web links to QQ and Qzone through the Tencent SDK and reports the outcome with toasts.
 * init must run first, because it creates the Tencent client and the one ShareListener that both
 * share methods hand to the SDK. Each share call stores its Context in a shared field. The
 * listener shows its toasts on that last stored Context and, on success, broadcasts share_success.
 */
package com.velrivex.youyu.app.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrivex.youyu.lib.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareHelper {

    private static ShareHelper instance = null;
    /**
     * Overwritten by each share call, so a callback uses the context that started the most recent
     * share.
     */
    private Context context;
    private Tencent tencentApi;
    private ShareListener listener;


    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public ShareListener getListener() {
        return listener;
    }

    public void init(Context context) {
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        listener = new ShareListener();
    }

    public void shareToQq(Context context, String title, String summary, String targetUrl, String imageUrl) {
        this.context = context;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);

        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        tencentApi.shareToQQ((Activity) context, params, listener);
    }

    public void shareImagesToQq(Context context, String title, String summary,
                                String targetUrl, ArrayList<String> imageUrls) {
        this.context = context;

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // Unlike shareToQq, the "imageUrl" entry here is a list of URLs, and the request goes to
        // shareToQzone.
        params.putStringArrayList("imageUrl", imageUrls);

        tencentApi.shareToQzone((Activity) context, params, listener);
    }

    public class ShareListener implements IUiListener {

        /**
         * The constructor is private, so the instance init creates is the only one.
         */
        private ShareListener() {
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showShort(context, "分享成功");
            // Other components learn that a share finished by listening for the share_success
            // action.
            context.sendBroadcast(new Intent("share_success"));
        }

        @Override
        public void onError(UiError d1) {
            ToastUtil.showShort(context, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showShort(context, "取消分享");
        }

    }
}
