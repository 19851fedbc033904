/*
 * Drives a share panel for one novelty. init stores the novelty, context, panel and listener in a
 * single shared instance, picks the panel state by comparing the stored login user id with the
 * novelty's owner, shows the panel and wires its clicks. Each click position picks a share target:
 * the handler checks the network and whether the target app is installed, builds a thumbnail from
 * the novelty's first image (or a bundled icon when there is no image or loading fails), and hands
 * it to the static methods of the ShareHelper in the loginandregister.share package. It then
 * reports a share type code to the listener. Position 5 instead deletes for the owner or opens the
 * report page for anyone else.
 */
package com.velrivex.youyu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Process-wide singleton whose fields are overwritten by each init, so click handlers bound to an
 * earlier panel read whatever the latest successful init stored.
 */
public class ShareHelper {
    private Context context;
    /**
     * Copied from the novelty in init and passed as the id to every share call and every onShared
     * callback.
     */
    private String noveltyId;
    private ShareView shareView;
    private NoveltyTableBean novelty;

    /**
     * Receives share, delete and dismiss events; each call site checks it for null first, so init
     * may be given a null listener.
     */
    public OnShareListener listener;

    private static ShareHelper instance = null;

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both passed the first check from each creating an instance.
     */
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

    /**
     * 私有化构造器，禁止外部调用
     */
    private ShareHelper() {
    }

    /**
     * 初始化 view
     */
    public void init(ShareView shareView, NoveltyTableBean novelty, Context context, OnShareListener listener) {
        // A null novelty returns before any field changes, so the panel is neither shown nor bound
        // and the previous call's state stays in place.
        if (novelty == null) {
            return;
        }
        this.novelty = novelty;
        this.context = context;
        this.shareView = shareView;
        this.shareView = shareView;
        this.listener = listener;
        String noveltyUserId = novelty.getUserId();
        noveltyId = novelty.getNoveltyId();
        if (shareView != null) {
            // State 2 is chosen when the user id stored in preferences equals the novelty's owner
            // id, state 3 otherwise; for example stored "42" and owner "42" gives 2, and a null
            // owner id makes equals false and gives 3.
            if (PreferenceUtils.getString3(context, "userId")
                    .equals(noveltyUserId)) {
                shareView.setState(2);
            } else {
                shareView.setState(3);
            }
            shareView.show();
        }
        // Binding comes after the fields are set because the handlers read novelty, noveltyId,
        // context and listener only when a click arrives, not when they are created.
        bindShareItems();
    }

    /**
     * 绑定分享面板的点击事件
     */
    private void bindShareItems() {
        shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Network availability is read once per click, before the position is examined,
                // and is shared by every branch below.
                boolean isConnectInternet = NetworkUtils.isNetworkAvailable(context);
                // Position 0 reports share type "2"; unlike position 1 it also requires
                // isWeChatSupported to pass after registering, and shows a short toast when it
                // does not.
                if (position == 0) { // 微信
                    if (isConnectInternet) {
                        if (ShareAppChecker.getInstance().isWeChatInstalled(context)) {
                            // Registration happens on every click, before the support check, since
                            // that check is made on the same checker instance.
                            ShareAppChecker.getInstance().registerWeChat(context);
                            if (ShareAppChecker.getInstance()
                                    .isWeChatSupported()) {
                                // The first entry of the image list is the thumbnail source; its
                                // URL gets the show suffix with "0" and is loaded at 60 by 60
                                // pixels.
                                if (novelty != null && novelty.getImageBeanList() != null
                                        && novelty.getImageBeanList().size() > 0) {
                                    String url = ((NoveltyImageBean) novelty.getImageBeanList().get(0)).getInternetImageUrl();
                                    url = ImageUrlSuffix.appendShowSuffix(url, "0");

                                    // The load is asynchronous, so the share call and the listener
                                    // callback run inside the load callback, after this click
                                    // handler has already returned.
                                    ImageLoader.loadImageResized(context.getApplicationContext(), url, 60, 60,
                                            new ImageLoader.LoadCallback() {
                                                @Override
                                                public void onSuccess(Bitmap bitmap) {
                                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, bitmap,
                                                            "");
                                                    if (null != listener) {
                                                        listener.onShared(noveltyId, "2");
                                                    }
                                                }

                                                @Override
                                                public void onFail() {
                                                    // On load failure the bundled icon resource is
                                                    // decoded instead, so the share still goes out with
                                                    // a fallback thumbnail and the listener is still
                                                    // told.
                                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                                            context.getResources(), R.mipmap.fab_icon);
                                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, bitmap,
                                                            "");
                                                    if (null != listener) {
                                                        listener.onShared(noveltyId, "2");
                                                    }
                                                }
                                            });
                                } else {
                                    // With no image, this path calls shareImageCopy with "2"
                                    // rather than shareImage, unlike the two loaded-image paths
                                    // above, but still reports share type "2".
                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            context.getResources(), R.mipmap.fab_icon);
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                    if (null != listener) {
                                        listener.onShared(noveltyId, "2");
                                    }
                                }
                            } else {
                                ToastUtil.showShort(context, "\u60a8\u624b\u673a\u7cfb\u7edf\u4e0d\u652f\u6301\uff01");
                            }

                        } else {
                            ToastUtil.showShort(context, "\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\uff01");
                        }
                    } else {
                        // Without a network only the no-network toast is shown; nothing is shared
                        // and the listener is not called.
                        ToastUtil.showNoNetwork(context);
                    }
                } else if (position == 1) { // 微信
                    // Position 1 follows position 0 but skips the support check, calls
                    // shareImageCopy with "2" on every path and reports share type "1"; its image
                    // load is given the click context rather than the application context.
                    if (isConnectInternet) {
                        if (ShareAppChecker.getInstance().isWeChatInstalled(context)) {
                            ShareAppChecker.getInstance().registerWeChat(context);
                            if (novelty != null && novelty.getImageBeanList() != null
                                    && novelty.getImageBeanList().size() > 0) {
                                String url = ((NoveltyImageBean) novelty.getImageBeanList().get(0)).getInternetImageUrl();
                                url = ImageUrlSuffix.appendShowSuffix(url, "0");
                                ImageLoader.loadImageResized(context, url, 60, 60,
                                        new ImageLoader.LoadCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                                if (null != listener) {
                                                    listener.onShared(noveltyId, "1");
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                Bitmap bitmap = BitmapFactory.decodeResource(
                                                        context.getResources(), R.mipmap.fab_icon);
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                                if (null != listener) {
                                                    listener.onShared(noveltyId, "1");
                                                }
                                            }
                                        });
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(
                                        context.getResources(), R.mipmap.fab_icon);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                if (null != listener) {
                                    listener.onShared(noveltyId, "1");
                                }
                            }
                        } else {
                            ToastUtil.showShort(context, "\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\uff01");
                        }
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                } else if (position == 2) {// QQ
                    if (isConnectInternet) {
                        if (ShareAppChecker.getInstance().isQQInstalled(context)) {
                            // Position 2 passes the image URL to shareLink instead of a bitmap, so
                            // nothing is loaded here, and reports share type "3"; the
                            // loginandregister ShareHelper is initialised with the context just
                            // before each share.
                            if (novelty != null && novelty.getImageBeanList() != null
                                    && novelty.getImageBeanList().size() > 0) {

                                String url = ((NoveltyImageBean) novelty.getImageBeanList().get(0)).getInternetImageUrl();
                                url = ImageUrlSuffix.appendShowSuffix(url, "0");
                                com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance().init(context);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(context, "", noveltyId,
                                        url,
                                        "");
                                if (null != listener) {
                                    listener.onShared(noveltyId, "3");
                                }
                            }

                        } else {
                            ToastUtil.showShort(context, "\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5QQ\uff01");
                        }
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                } else if (position == 3) {// QQ
                    if (isConnectInternet) {
                        if (ShareAppChecker.getInstance().isQQInstalled(context)) {
                            // Position 3 does the same as position 2 but calls shareLinkCopy with
                            // "2" and reports share type "4".
                            if (novelty != null && novelty.getImageBeanList() != null
                                    && novelty.getImageBeanList().size() > 0) {

                                String url = ((NoveltyImageBean) novelty.getImageBeanList().get(0)).getInternetImageUrl();
                                url = ImageUrlSuffix.appendShowSuffix(url, "0");
                                com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance().init(context);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(context, "2", noveltyId,
                                        url,
                                        "");
                                if (null != listener) {
                                    listener.onShared(noveltyId, "4");
                                }
                            }

                        } else {
                            ToastUtil.showShort(context, "\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5QQ\uff01");
                        }
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                } else if (position == 4) {// 微博
                    if (isConnectInternet) {
                        if (ShareAppChecker.getInstance().isWeiboInstalled(context)) {
                            // Position 4 uses the show suffix with "1" and a 600 by 600 load,
                            // larger than the 60 by 60 thumbnails above; every path calls
                            // shareImageDirect with "2" and reports share type "5".
                            if (novelty != null && novelty.getImageBeanList() != null
                                    && novelty.getImageBeanList().size() > 0) {

                                String url = ((NoveltyImageBean) novelty.getImageBeanList().get(0)).getInternetImageUrl();
                                url = ImageUrlSuffix.appendShowSuffix(url, "1");
                                String redirectUrl = "https://api.weibo.com/oauth2/default.html";
                                String scope =
                                        "email,direct_messages_read,direct_messages_write,friendships_groups_read"
                                                + ",friendships_groups_write,statuses_to_me_read"
                                                + ",follow_app_official_microblog,invitation_write";
                                // The SDK is installed and WeiboShareHelper initialised before the
                                // load starts; the cast requires the context given to init to be
                                // an Activity, or a ClassCastException is thrown here.
                                WbSdk.install(context, new AuthInfo(context, "", redirectUrl, scope));
                                WeiboShareHelper.getInstance().init((Activity) context);

                                ImageLoader.loadImageResized(context.getApplicationContext(), url, 600, 600,
                                        new ImageLoader.LoadCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");
                                                if (null != listener) {
                                                    listener.onShared(noveltyId, "5");
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                Bitmap bitmap = BitmapFactory.decodeResource(
                                                        context.getResources(), R.mipmap.fab_icon);
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");
                                                if (null != listener) {
                                                    listener.onShared(noveltyId, "5");
                                                }
                                            }
                                        });
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(
                                        context.getResources(), R.mipmap.fab_icon);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");
                                if (null != listener) {
                                    listener.onShared(noveltyId, "5");
                                }
                            }

                        } else {
                            ToastUtil.showShort(context, "\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5fae\u535a\uff01");
                        }
                    }
                } else if (position == 5) { // 删除或举报
                    if (isConnectInternet) {
                        // Position 5 compares the stored login user id with the novelty owner: the
                        // owner gets onDelete, anyone else gets the panel hidden and the report
                        // page opened through ARouter with ActivityType "2" and the novelty id as
                        // freshId.
                        String id = PreferenceUtils.getString3(context, "userId");
                        String shareuserId = "";
                        if (novelty != null) {
                            shareuserId = novelty.getUserId();
                            // This local shadows the noveltyId field but is read from the same
                            // novelty that init copied the field from, so both hold the same id.
                            String noveltyId = novelty.getNoveltyId();

                            if (id.equals(shareuserId)) {
                                if (null != listener) {
                                    listener.onDelete(noveltyId);
                                }
                            } else {
                                if (shareView != null) {
                                    shareView.hide();
                                }
                                ARouter.getInstance().
                                        build("/main/ReportActivity").withString("ActivityType", "2").withString(
                                        "freshId", noveltyId).navigation();
                            }
                        }
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                }
            }
        });
        // When the panel reports it was hidden, the listener is told through onDismiss.
        shareView.setOnState(new ShareView.OnHideListener() {
            @Override
            public void onHide() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Events raised by the panel. shareType is a string code set per position: 0 gives "2", 1
     * gives "1", 2 gives "3", 3 gives "4" and 4 gives "5". onDelete comes only from position 5
     * when the stored user id matches the novelty owner.
     */
    public interface OnShareListener {
        void onShared(String noveltyId, String shareType);

        void onDelete(String noveltyId);

        void onDismiss();
    }

}
