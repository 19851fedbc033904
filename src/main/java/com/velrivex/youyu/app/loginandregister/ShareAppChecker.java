/*
 * One lazily created instance shares a single IWXAPI among all callers. registerWeChat always
 * builds and registers a fresh api. isWeChatInstalled builds an unregistered one only when none
 * exists yet. isWeChatSupported answers false and shareWebPage does nothing while the api is null.
 * The QQ and Weibo checks do not use the SDK and ask PackageManager directly for fixed package
 * names.
 */
package com.velrivex.youyu.app.loginandregister;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Checks which share apps are installed and shares web pages to WeChat through the WeChat open
 * SDK. registerWeChat must run before isWeChatSupported and shareWebPage.
 */
public class ShareAppChecker {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static ShareAppChecker instance = null;
    private IWXAPI wxApi;

    private ShareAppChecker() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the inner
     * check stops two threads that both passed the outer one from each making an object.
     */
    public static ShareAppChecker getInstance() {
        if (instance == null) {
            synchronized (ShareAppChecker.class) {
                if (instance == null) {
                    instance = new ShareAppChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 注册到微信
     */
    public void registerWeChat(Context context) {
        // The application context keeps the long-lived singleton from holding an activity; each
        // call replaces any api created earlier.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID, false);
        wxApi.registerApp(WECHAT_APP_ID);
    }

    public boolean isWeChatInstalled(Context context) {
        if (wxApi == null) {
            // Created here without registerApp; a later registerWeChat replaces it with a
            // registered one.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID, false);
        }
        return wxApi.isWXAppInstalled();
    }

    /**
     * Whether the installed WeChat can share to the timeline (and so to chats).
     */
    public boolean isWeChatSupported() {
        // getWXAppSupportAPI reports the API level of the installed WeChat; levels below the
        // timeline threshold, or no api at all, give false.
        return wxApi != null && wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public boolean isWeiboInstalled(Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    /**
     * 分享网页到微信
     *
     * @param scene 0 会话, 1 朋友圈
     */
    public void shareWebPage(String url, String title, Bitmap thumb, String description, int scene) {
        if (wxApi == null) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp makes the transaction differ between calls, so a response can be matched
        // to its request; two shares within one millisecond would share an id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only 1 selects the timeline; 0 and any other value, for example 2, go to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; flags
            // 0 requests no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
