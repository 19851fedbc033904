/*
 * Starts a share of an image or a link without making the caller wait. Each public method rejects
 * missing arguments, then hands off to a private worker. The worker fetches share info through
 * ShareApi on the io scheduler and handles the result on the main thread. There, the url may get
 * the static suffix, an empty title or content becomes an empty string, and the position value
 * picks the platform helper that receives the url, the text and either a Bitmap or an image URL.
 * Nothing is returned to the caller, and failures only print a stack trace.
 */
package com.velrivex.youyu.app.loginandregister.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.app.loginandregister.api.ShareApi;
import com.velrivex.youyu.app.loginandregister.api.ShareBean;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.ArrayList;

public class ShareHelper {
    // 类型为"3"时追加到分享链接末尾
    public static String suffix = "";

    public static void shareImage(final String type, final String imageId, final Bitmap imageBitmap,
                                  String shareUserId) {
        // Does nothing when any checked argument is missing; shareUserId is not checked and may be
        // empty.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(imageId) || imageBitmap == null) {
            return;
        }
        shareImageByType(type, "", imageId, imageBitmap, shareUserId);
    }

    public static void shareImageCopy(final String type, final String topicId, final Bitmap imageBitmap,
                                      String shareUserId) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(topicId) || imageBitmap == null) {
            return;
        }
        shareImageByType(type, "", topicId, imageBitmap, shareUserId);
    }

    public static void shareLink(final Context activity, final String type, final String imageId,
                                 final String imageUrl, String shareUserId) {
        // No bitmap is needed here; imageUrl is not checked now and is only tested once the share
        // info arrives.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(imageId)) {
            return;
        }
        shareLinkByType(activity, type, "", imageId, imageUrl, shareUserId);

    }

    public static void shareLinkCopy(final Context context, final String type, final String topicId,
                                     final String imageUrl, String shareUserId) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(topicId)) {
            return;
        }
        shareLinkByType(context, type, "", topicId, imageUrl, shareUserId);

    }

    public static void shareImageDirect(final String type, final String imageId,
                                        final Bitmap imageBitmap, String shareUserId) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(imageId) || imageBitmap == null) {
            return;
        }
        shareImageByType(type, "", imageId, imageBitmap, shareUserId);
    }

    // 后台获取分享信息，主线程按position分发
    private static void shareImageByType(final String type, final String position, final String typeId, final Bitmap imageBitmap
            , String shareUserId) {
        // The fetch runs on the io scheduler; a null result emits nothing and only completes, so
        // no share is started.
        Flowable.create(new FlowableOnSubscribe<ShareBean>() {
            @Override
            public void subscribe(FlowableEmitter<ShareBean> e) throws Exception {
                ShareBean ret = ShareApi.fetchShareInfo(type, position, typeId, shareUserId);
                if (ret != null) {
                    e.onNext(ret);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShareBean>() {
            @Override
            public void accept(ShareBean shareBean) throws Exception {
                if ("3".equals(type)) {
                    // With type "3", a url U becomes U followed by the current suffix; the bean
                    // itself is changed in place.
                    shareBean.setUrl(shareBean.getUrl() + suffix);
                }
                final String description = AppUtil.allNotEmpty(shareBean.getContent()) ?
                        shareBean.getContent() : "";
                final String title = AppUtil.allNotEmpty(shareBean.getTitle()) ?
                        shareBean.getTitle() : "";
                // Positions "2" and "1" differ only in the last argument given to shareWebPage (0
                // or 1); "5" goes to Weibo with the raw content and title instead of the
                // empty-string fallbacks; any other position shares nothing.
                if ("2".equals(position)) {
                    ShareAppChecker.getInstance().shareWebPage(shareBean.getUrl(), title,
                            imageBitmap, description, 0);
                } else if ("1".equals(position)) {
                    ShareAppChecker.getInstance().shareWebPage(shareBean.getUrl(), title,
                            imageBitmap, description, 1);
                } else if ("5".equals(position)) {
                    WeiboShareHelper.getInstance().share(true, true, shareBean.getUrl(),
                            shareBean.getContent(), imageBitmap, shareBean.getTitle());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions thrown by the fetch or by a share helper in the consumer above are
                // routed here and only printed.
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    private static void shareLinkByType(final Context context, final String type, final String position, final String typeId, final String imageUrl,
                                        String shareUserId) {
        // Same fetch-then-dispatch pipeline as shareImageByType, but the targets take an image URL
        // instead of a Bitmap.
        Flowable.create(new FlowableOnSubscribe<ShareBean>() {
            @Override
            public void subscribe(FlowableEmitter<ShareBean> e) throws Exception {
                ShareBean ret = ShareApi.fetchShareInfo(type, position, typeId, shareUserId);
                if (ret != null) {
                    e.onNext(ret);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShareBean>() {
            @Override
            public void accept(ShareBean shareBean) throws Exception {
                if ("3".equals(type)) {
                    shareBean.setUrl(shareBean.getUrl() + suffix);
                }
                final String description = AppUtil.allNotEmpty(shareBean.getContent()) ?
                        shareBean.getContent() : "";
                final String title = AppUtil.allNotEmpty(shareBean.getTitle()) ?
                        shareBean.getTitle() : "";
                // Both QQ branches require imageUrl to start with "http", which also admits
                // "https"; any other value, or null, shares nothing.
                if ("3".equals(position)) {
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance().shareToQq(context, title, description, shareBean.getUrl(), imageUrl);
                    }
                } else if ("4".equals(position)) {
                    // shareImagesToQq takes a list, so the single image URL is wrapped in a
                    // one-entry list.
                    ArrayList<String> images = new ArrayList<>();
                    images.add(imageUrl);
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance().shareImagesToQq(context, title, description, shareBean.getUrl(), images);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }
}
