/*
 * Wraps the Weibo SDK for sharing and login. For sharing, init builds and registers a share
 * handler for an activity. share packs optional text, an optional image and a web page card into
 * one multi-message. handleResult passes the returned intent back to that handler with the
 * caller's callback. Login is static: it installs the SDK with the app key, redirect address and
 * scopes, keeps the SsoHandler in a public static field, and turns the SDK's auth results into
 * WeiboAuthCallback calls.
 */
package com.velrivex.youyu.app.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHelper {

    private static WeiboShareHelper instance = null;
    /**
     * Replaced on every login call; it is public and static, so code outside this class can reach
     * the handler of the latest login.
     */
    public static SsoHandler ssoHandler;
    /**
     * Null until init runs; share and handleResult call methods on it without a check, so init
     * must come first.
     */
    private WbShareHandler shareHandler;

    private WeiboShareHelper() {
    }

    public static WeiboShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareAppChecker.class) {
                if (instance == null) {
                    instance = new WeiboShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 使用前必须调用init
     */
    public void init(Activity activity) {
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    /**
     * 调用分享后的回调
     */
    public void handleResult(Intent data, WbShareCallback callback) {
        shareHandler.doResultIntent(data, callback);
    }

    /**
     * Only reorders the arguments: shareMessage takes the bitmap before actionUrl and the text.
     */
    public void share(boolean isNeedText,boolean isNeedImage,String actionUrl,String concentString,Bitmap bitmap,String title) {
        shareMessage(isNeedText,isNeedImage,bitmap,actionUrl,concentString,title);
    }

    private void shareMessage(boolean isNeedText, boolean isNeedIamge,Bitmap bitmap,String actionUrl,String text,String title) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (isNeedText) {
            weiboMessage.textObject = createTextObject(text);
        }
        if (isNeedIamge) {
            weiboMessage.imageObject = createImageObject(bitmap);
        }
        // The web page card is attached on every call, whatever the flags. The same bitmap is its
        // thumbnail and, when isNeedIamge is true, also the image object.
        weiboMessage.mediaObject = createWebpageObject(bitmap,actionUrl,title);
        shareHandler.shareMessage(weiboMessage, true);
    }

    private TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象
     */
    private WebpageObject createWebpageObject(Bitmap bitmap,String actionurl,String title) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every shared page its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = actionurl;
        return mediaObject;
    }

    /**
     * 登录，获取uid和token
     */
    public static void login(Activity activity, final WeiboAuthCallback callback) {
        // The SDK is installed on each login call before the SsoHandler is made, so login does not
        // rely on init having run.
        WbSdk.install(activity, new AuthInfo(activity,
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read," +
                        "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
                        "invitation_write"
        ));
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                if (callback != null) {
                    // Only the uid and token are forwarded; the rest of the token object is not
                    // passed on.
                    callback.onSuccess2(oauth2AccessToken.getUid(), oauth2AccessToken.getToken());
                }
            }

            @Override
            public void cancel() {
                // The callback is optional; when it is null, every outcome is ignored.
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        });
    }

    /**
     * Receives login outcomes: onSuccess2 gets the uid and token, and neither onCancel nor
     * onFailure2 carries error details.
     */
    public interface WeiboAuthCallback {
        void onSuccess2(String uid, String token);

        void onCancel();

        void onFailure2();
    }
}
