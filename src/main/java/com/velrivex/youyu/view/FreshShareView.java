/*
 * Shows a share panel for one novelty entry and turns each click on a panel item into a share to a
 * platform, a delete request or a report screen. initView inflates the layout and, through
 * bindListeners, wires the item-click and hide listeners of ShareView. On a click the handler
 * checks the network first, then whether the target app is installed, then whether the entry has
 * images, and picks either a bundled icon or the first image loaded from the network. Results go
 * back through the ShareActionListener set by setOnShareView, with a type code for each target.
 */
package com.velrivex.youyu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class FreshShareView extends RelativeLayout {
    /**
     * The entry being acted on. The click branches read its image list, owner id and entry id.
     * When it is null or its image list is null or empty, the image branches share the bundled
     * icon instead.
     */
    private NoveltyTableBean noveltyTable;
    private ShareView shareView; //分享指定一个新鲜事
    /**
     * Passed to every share call and echoed back in onShared. It starts as an empty string rather
     * than null, so the initial value never hands null to those calls.
     */
    private String shareText = "";
    /**
     * Optional receiver of share, delete and hide events. Every call site null-checks it, so
     * shares still go out when no listener is set.
     */
    private ShareActionListener shareListener;

    public FreshShareView(Context context) {
        super(context);
        initView(context);
    }

    public FreshShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreshShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FreshShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors funnel here. The layout must be inflated first because amShareView
     * only exists once it is attached to this view, and bindListeners dereferences shareView.
     */
    private void initView(Context context) {
        inflate(context, R.layout.fresh_share_view, this);
        shareView = findViewById(R.id.amShareView);
        bindListeners();
    }

    /**
     * The listener is read when each event fires, so setting or replacing it takes effect on the
     * next click or hide.
     */
    public void setOnShareView(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Item positions map to targets: 0 is a WeChat friend, 1 is WeChat moments, 2 is QQ, 3 is QQ
     * zone, 4 is Weibo and 5 is report-or-delete. A position above 5 matches no branch and does
     * nothing.
     */
    private void bindListeners() {
        shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 新鲜事分享
                boolean bOk = false;
                // Network availability is read once per click. Every branch from 0 to 5 shows the
                // no-network toast instead of acting when it is false.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    bOk = true;
                }
                if (position == 0) {
                    // 微信好友
                    if (bOk) {
                        // The checks run in order: is the app installed, then registerWeChat, then
                        // isWeChatSupported. The support check runs only after registration, and
                        // each failure shows its own toast.
                        boolean bInstall = ShareAppChecker.getInstance().isWeChatInstalled(getContext());
                        if (bInstall) {
                            ShareAppChecker.getInstance().registerWeChat(getContext());
                            boolean supportApi = ShareAppChecker.getInstance().isWeChatSupported();
                            if (supportApi) {
                                // When there is no image, the bundled fab_icon is decoded and
                                // shared at once, and onShared fires synchronously with type "2".
                                if (noveltyTable == null || noveltyTable.getImageBeanList() == null
                                        || noveltyTable.getImageBeanList().size() <= 0) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2",shareText,bitmap,"");
                                    if (shareListener != null) {
                                        shareListener.onShared(shareText, "2");
                                    }
                                } else {
                                    // Only the first image is used. appendShowSuffix with "0"
                                    // builds the display URL, which is then loaded scaled to
                                    // 60x60. Because the load is asynchronous, onShared fires from
                                    // the callback, after the share.
                                    String url = noveltyTable.getImageBeanList().get(0).getInternetImageUrl();
                                    String show = ImageUrlSuffix.appendShowSuffix(url, "0");
                                    ImageLoader.loadImageResized(getContext().getApplicationContext(), show, 60, 60, new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("",shareText,bitmap,"");

                                            if (shareListener != null) {
                                                shareListener.onShared(shareText, "2");
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            // On a load failure the bundled icon is shared
                                            // instead, so the share still happens and the listener
                                            // still gets type "2".
                                            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("",shareText,bitmap,"");
                                            if (shareListener != null) {
                                                shareListener.onShared(shareText, "2");
                                            }
                                        }
                                    });
                                }
                            } else {
                                ToastUtil.showShort(getContext(), "您手机系统不支持！");
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "您手机没有安装微信！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                } else if (position == 1) {
                    // 朋友圈
                    if (bOk) {
                        boolean bInstall = ShareAppChecker.getInstance().isWeChatInstalled(getContext());
                        if (bInstall) {
                            // Unlike position 0, this path skips the isWeChatSupported check and
                            // reports type "1".
                            ShareAppChecker.getInstance().registerWeChat(getContext());
                            if (noveltyTable == null || noveltyTable.getImageBeanList() == null
                                    || noveltyTable.getImageBeanList().size() <= 0) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2",shareText,bitmap,"");
                                if (shareListener != null) {
                                    shareListener.onShared(shareText, "1");
                                }
                            } else {
                                // Follows the same thumbnail flow as position 0: first image,
                                // suffix "0", 60x60 and the bundled icon on failure. Here every
                                // outcome uses shareImageCopy, and this loader call gets the view
                                // context rather than the application context.
                                String url = noveltyTable.getImageBeanList().get(0).getInternetImageUrl();
                                String show = ImageUrlSuffix.appendShowSuffix(url, "0");
                                ImageLoader.loadImageResized(getContext(), show, 60, 60, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2",shareText,bitmap,"");
                                        if (shareListener != null) {
                                            shareListener.onShared(shareText, "1");
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2",shareText,bitmap,"");
                                        if (shareListener != null) {
                                            shareListener.onShared(shareText, "1");
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "您手机没有安装微信！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                } else if (position == 2) {

                    // qq
                    if (bOk) {
                        boolean bInstall = ShareAppChecker.getInstance().isQQInstalled(getContext());
                        if (bInstall) {
                            if (noveltyTable == null || noveltyTable.getImageBeanList() == null || noveltyTable.getImageBeanList().size() <= 0) {
                            } else {
                                String url = noveltyTable.getImageBeanList().get(0).getInternetImageUrl();
                                String show = ImageUrlSuffix.appendShowSuffix(url, "0");

                                // The imported loginandregister ShareHelper is initialized before
                                // the fully qualified share.ShareHelper sends the link. The show
                                // URL is passed as a string and no bitmap is loaded, so onShared
                                // with "3" fires synchronously.
                                ShareHelper.getInstance().init(getContext());
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(getContext(),"",shareText,show,"");
                                if (shareListener != null) {
                                    shareListener.onShared(shareText, "3");
                                }
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "您手机没有安装QQ！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                } else if (position == 3) {
                    // qq空间
                    if (bOk) {
                        boolean bInstall = ShareAppChecker.getInstance().isQQInstalled(getContext());
                        if (bInstall) {
                            if (noveltyTable == null || noveltyTable.getImageBeanList() == null || noveltyTable.getImageBeanList().size() <= 0) {
                            } else {
                                String url = noveltyTable.getImageBeanList().get(0).getInternetImageUrl();
                                String show = ImageUrlSuffix.appendShowSuffix(url, "0");

                                ShareHelper.getInstance().init(getContext());
                                // Follows the QQ path, except that shareLinkCopy is called with
                                // "2" and the reported type is "4".
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(getContext(),"2",shareText,show,"");
                                if (shareListener != null) {
                                    shareListener.onShared(shareText, "4");
                                }
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "您手机没有安装QQ！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                } else if (position == 4) {
                    // 微博
                    if (bOk) {
                        boolean bInstall = ShareAppChecker.getInstance().isWeiboInstalled(getContext());
                        if (bInstall) {
                            if (noveltyTable == null || noveltyTable.getImageBeanList() == null || noveltyTable.getImageBeanList().size() <= 0) {
                                // When there is no image, the bundled icon goes straight to
                                // shareImageDirect and type "5" is reported at once, without
                                // installing the SDK.
                                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2",shareText,bitmap,"");
                                if (shareListener != null) {
                                    shareListener.onShared(shareText, "5");
                                }
                            } else {
                                String url = noveltyTable.getImageBeanList().get(0).getInternetImageUrl();
                                // This path uses suffix "1" and a 600x600 load, much larger than
                                // the 60x60 thumbnails in the WeChat branches.
                                String show = ImageUrlSuffix.appendShowSuffix(url, "1");
                                // The Weibo SDK is installed with an AuthInfo, built from the
                                // default redirect page and a list of scopes, before
                                // WeiboShareHelper is initialized and before the image load
                                // begins.
                                WbSdk.install(getContext(), new AuthInfo(getContext(), "", "https://api.weibo.com/oauth2/default.html",
                                        "email,direct_messages_read,direct_messages_write,"
                                                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                                + "follow_app_official_microblog,"
                                                + "invitation_write"));
                                // The cast requires the view to have been created with an Activity
                                // context; any other context throws ClassCastException here.
                                WeiboShareHelper.getInstance().init((Activity) getContext());
                                ImageLoader.loadImageResized(getContext().getApplicationContext(), show, 600, 600, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2",shareText,bitmap,"");
                                        if (shareListener != null) {
                                            shareListener.onShared(shareText, "5");
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2",shareText,bitmap,"");
                                        if (shareListener != null) {
                                            shareListener.onShared(shareText, "5");
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "您手机没有安装微博！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                } else if (position == 5) {
                    // 举报或删除
                    if (bOk) {
                        // The stored user id is compared with the entry's owner id. If they are
                        // equal, the user owns the entry and onDelete receives its id; otherwise
                        // the panel hides and the report screen opens. With a null noveltyTable
                        // nothing happens after the network check.
                        String userId = PreferenceUtils.getString3(getContext(), "userId");
                        if (noveltyTable != null) {
                            String touristId = noveltyTable.getUserId();
                            String freshId = noveltyTable.getNoveltyId();
                            if (userId.equals(touristId)) {
                                if (shareListener != null) {
                                    shareListener.onDelete(freshId);
                                }
                            } else {
                                // The panel is hidden before navigating, so it closes before the
                                // report screen opens.
                                if (shareView != null) {
                                    shareView.hide();
                                }
                                // The "/main/ReportActivity" route receives ActivityType "2" and
                                // the entry id under "freshId".
                                ARouter.getInstance()
                                        .build("/main/ReportActivity")
                                        .withString("ActivityType", "2")
                                        .withString("freshId", freshId)
                                        .navigation();
                            }
                        }
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                    }
                }
            }
        });

        // Relays ShareView's hide event so the owner can react through onStateChanged.
        shareView.setOnState(new ShareView.OnHideListener() {
            @Override
            public void onHide() {
                if (shareListener != null) {
                    shareListener.onStateChanged();
                }
            }
        });
    }

    /**
     * onShared receives the share text and a type code: "2" for friend, "1" for moments, "3" for
     * QQ, "4" for QQ zone and "5" for Weibo. onDelete receives the entry id when the current user
     * owns the entry. onStateChanged follows each hide of the panel.
     */
    public interface ShareActionListener {
        void onShared(String text, String type);

        void onDelete(String freshId);

        void onStateChanged();
    }
}
