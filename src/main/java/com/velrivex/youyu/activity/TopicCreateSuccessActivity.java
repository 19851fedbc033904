/*
 * Shows a confirmation screen after a topic is created and lets the user share it to WeChat,
 * WeChat Moments, QQ, QQ Zone or Weibo. The topic id and text come from intent extras, or from the
 * saved state when the screen is recreated, and the text becomes the screen's title. Each share
 * icon goes through onClick into shareTo with a platform code from 0 to 4. shareTo checks the
 * network and the target app, builds an image URL from the app logo and calls the share helper. It
 * then stamps a platform type on the shared ShareInfoBean and stores it as JSON in preferences.
 */
package com.velrivex.youyu.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.share.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

@Route(path = "/main/TopicCreateSuccessActivity")
public class TopicCreateSuccessActivity extends MainBaseActivity implements View.OnClickListener {

  private TextView toolbarTitle;
  private ImageView toolbarLeftIcon;
  private Toolbar toolbar;
  private String topicContent;
  private String topicId;
  private TextView successTitle;
  private ImageView wechatIcon;
  private ImageView circleIcon;
  private ImageView qqIcon;
  private ImageView qqZoneIcon;
  private ImageView weiboIcon;
  /**
   * Guards onClick against re-entry. It is cleared when a click is accepted and set back to true
   * either at the end of shareTo or before the back icon finishes the screen.
   */
  private boolean isClickAble=true;
  /**
   * Built once in initShareInfo and reused by all five share paths; each path overwrites only
   * platType before the whole bean is serialised.
   */
  private ShareInfoBean shareInfo;

  /**
   * Saved state takes precedence over the intent, so a recreated screen keeps the same topic.
   * findViews must run before setupToolbar, bindClickListeners and initShareInfo, because all
   * three dereference the view fields it fills.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_create_success);
    if (savedInstanceState != null) {
      topicId = savedInstanceState.getString("topicId");
      topicContent = savedInstanceState.getString("topicContent");
    } else {
      topicId = getIntent().getStringExtra("topicId");
      topicContent = getIntent().getStringExtra("topicContent");
    }
    findViews();
    setupToolbar();
    bindClickListeners();
    initShareInfo();
  }

  /**
   * Sets the values that stay fixed for every share from this screen: the user id from
   * preferences, content type "6" and an empty user type. It also writes the topic text into the
   * title view, so successTitle must already be bound.
   */
  private void initShareInfo(){
    shareInfo = new ShareInfoBean();
    shareInfo.setUserId(PreferenceUtils.getString3(this,"userId"));
    shareInfo.setContentType("6");
    shareInfo.setUserType("");
    successTitle.setText(topicContent);
  }

  /**
   * Writes the same two keys that onCreate reads back, so topicId and topicContent survive
   * recreation.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("topicContent", topicContent);
    outState.putString("topicId", topicId);
  }

  private void findViews() {
    toolbarLeftIcon = (ImageView) findViewById(R.id.iv_toolbar_left);
    toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    successTitle = (TextView) findViewById(R.id.tv_topic_create_success_title);
    wechatIcon = (ImageView) findViewById(R.id.iv_share_wechat);
    circleIcon = (ImageView) findViewById(R.id.iv_share_circle);
    qqIcon = (ImageView) findViewById(R.id.iv_share_qq);
    qqZoneIcon = (ImageView) findViewById(R.id.iv_share_qqzone);
    weiboIcon = (ImageView) findViewById(R.id.iv_share_weibo);
  }

  private void setupToolbar() {
    toolbarLeftIcon.setVisibility(View.VISIBLE);
    toolbarTitle.setVisibility(View.VISIBLE);
    toolbar.setTitle("");
    toolbarTitle.setText("");
    setSupportActionBar(toolbar);
  }

  private void bindClickListeners() {
    toolbarLeftIcon.setOnClickListener(this);
    wechatIcon.setOnClickListener(this);
    circleIcon.setOnClickListener(this);
    qqIcon.setOnClickListener(this);
    qqZoneIcon.setOnClickListener(this);
    weiboIcon.setOnClickListener(this);
  }

  /**
   * The five share icons map to codes 0 to 4 for shareTo, in the order WeChat, Moments, QQ, QQ
   * Zone, Weibo.
   */
  @Override public void onClick(View v) {
    if (isClickAble) {
      isClickAble = false;
      switch (v.getId()) {
        case R.id.iv_toolbar_left:
          // The back icon does not go through shareTo, so the guard is restored here before the
          // activity is removed from ActivityStack and finished.
          isClickAble = true;
          ActivityStack.getInstance().removeActivity(this);
          finish();
          break;
        case R.id.iv_share_wechat:
          shareTo(0);
          break;
        case R.id.iv_share_circle:
          shareTo(1);
          break;
        case R.id.iv_share_qq:
          shareTo(2);
          break;
        case R.id.iv_share_qqzone:
          shareTo(3);
          break;
        case R.id.iv_share_weibo:
          shareTo(4);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Each platform follows the same shape: network check, installed-app check, share, then record
   * the platform. WeChat, Moments and Weibo share a bitmap loaded from the logo URL, while QQ and
   * QQ Zone pass the URL itself. The platType written afterwards is "2" for WeChat, "1" for
   * Moments, "3" for QQ, "4" for QQ Zone and "5" for Weibo. On the bitmap paths it is written
   * inside the load callback, once a bitmap is in hand.
   */
  private void shareTo(int type) {
    boolean isNetwork;
    if (NetworkUtils.isNetworkAvailable(TopicCreateSuccessActivity.this)) {
      isNetwork = true;
    } else {
      isNetwork = false;
      ToastUtil.showShort(TopicCreateSuccessActivity.this, "");
    }
    // Every platform shares the app logo rather than a topic image. ImageUrlSuffix derives the
    // variant: suffix "0" for WeChat, Moments, QQ and QQ Zone, and "1" for Weibo.
    String url=AppUrls.logoUrl;
    if (type == 0) {//微信
      if (isNetwork) {
        if (ShareAppChecker.getInstance().isWeChatInstalled(TopicCreateSuccessActivity.this)) {
          // WeChat is registered with ShareAppChecker before the support check; the Moments branch
          // registers too but skips that check.
          ShareAppChecker.getInstance().registerWeChat(TopicCreateSuccessActivity.this);
          if (ShareAppChecker.getInstance().isWeChatSupported()) {
            // The logo is requested at 60 by 60 pixels.
            ImageLoader.loadImageResized(TopicCreateSuccessActivity.this,
                ImageUrlSuffix.appendShowSuffix(url, "0"), 60, 60,
                new ImageLoader.LoadCallback() {
                  @Override public void onSuccess(Bitmap bitmap) {
                    ShareHelper
                        .shareImage("", topicId, bitmap, "");

                    shareInfo.setPlatType("2");
                    String shareInfoStr = JsonUtil.toJson(shareInfo);
                    // Stored under share_info_message; each later share overwrites this entry
                    // because the key is the same.
                    PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
                  }

                  // If the logo cannot be loaded, the bundled fab_icon resource is decoded
                  // instead, so the share still goes out and the platform is still recorded.
                  @Override public void onFail() {
                    Bitmap bitmap = BitmapFactory.decodeResource(TopicCreateSuccessActivity.this.getResources(),
                        R.mipmap.fab_icon);
                    ShareHelper
                        .shareImage("", topicId, bitmap, "");

                    shareInfo.setPlatType("2");
                    String shareInfoStr = JsonUtil.toJson(shareInfo);
                    PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
                  }
                });
          } else {
            ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机系统不支持！");
          }
        } else {
          ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机没有安装微信！");
        }
      } else {
        ToastUtil.showNoNetwork(TopicCreateSuccessActivity.this);
      }
    } else if (type == 1) {//朋友圈
      if (isNetwork) {
        if (ShareAppChecker.getInstance().isWeChatInstalled(TopicCreateSuccessActivity.this)) {
          ShareAppChecker.getInstance().registerWeChat(TopicCreateSuccessActivity.this);
          ImageLoader.loadImageResized(TopicCreateSuccessActivity.this,
              ImageUrlSuffix.appendShowSuffix(url, "0"), 60, 60,
              new ImageLoader.LoadCallback() {
                @Override public void onSuccess(Bitmap bitmap) {
                  ShareHelper
                      .shareImageCopy("6", topicId, bitmap, "");

                  shareInfo.setPlatType("1");
                  String shareInfoStr = JsonUtil.toJson(shareInfo);
                  PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
                }

                @Override public void onFail() {
                  Bitmap bitmap = BitmapFactory.decodeResource(TopicCreateSuccessActivity.this.getResources(),
                      R.mipmap.fab_icon);
                  ShareHelper
                      .shareImageCopy("6", topicId, bitmap, "");

                  shareInfo.setPlatType("1");
                  String shareInfoStr = JsonUtil.toJson(shareInfo);
                  PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
                }
              });
        } else {
          ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机没有安装微信！");
        }
      } else {
        ToastUtil.showNoNetwork(TopicCreateSuccessActivity.this);
      }
    } else if (type == 2) {//QQ
      if (isNetwork) {
        if (ShareAppChecker.getInstance().isQQInstalled(TopicCreateSuccessActivity.this)) {
          // QQ gets the logo URL directly, so no bitmap is loaded and the platform is recorded
          // right after the share call. The loginandregister ShareHelper singleton is initialised
          // with this activity before the static shareLink call.
          String qqurl = ImageUrlSuffix.appendShowSuffix(url, "0");
          com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance()
              .init(TopicCreateSuccessActivity.this);
          ShareHelper
              .shareLink(TopicCreateSuccessActivity.this, "", topicId, qqurl, "");

          shareInfo.setPlatType("3");
          String shareInfoStr = JsonUtil.toJson(shareInfo);
          PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
        } else {
          ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机没有安装QQ！");
        }
      } else {
        ToastUtil.showNoNetwork(TopicCreateSuccessActivity.this);
      }
    } else if (type == 3) {//QQ空间
      if (isNetwork) {
        if (ShareAppChecker.getInstance().isQQInstalled(TopicCreateSuccessActivity.this)) {
          // Mirrors the QQ branch but calls shareLinkCopy with content type "6".
          com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance()
              .init(TopicCreateSuccessActivity.this);
          String imageUrl = ImageUrlSuffix.appendShowSuffix(url, "0");
          com.velrivex.youyu.app.loginandregister.ShareHelper.getInstance()
              .init(TopicCreateSuccessActivity.this);
          ShareHelper
              .shareLinkCopy(TopicCreateSuccessActivity.this, "6", topicId,
                  imageUrl, "");

          shareInfo.setPlatType("4");
          String shareInfoStr = JsonUtil.toJson(shareInfo);
          PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
        } else {
          ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机没有安装QQ！");
        }
      } else {
        ToastUtil.showNoNetwork(TopicCreateSuccessActivity.this);
      }
    } else if (type == 4) {//微博
      if (isNetwork) {
        if (ShareAppChecker.getInstance().isWeiboInstalled(TopicCreateSuccessActivity.this)) {
          // Weibo uses suffix "1" and a 600 by 600 load, larger than the 60 by 60 images of the
          // WeChat paths.
          String urlWb=ImageUrlSuffix.appendShowSuffix(url,"1");
          AuthInfo mAuthInfo = new AuthInfo(TopicCreateSuccessActivity.this, "", "https://api.weibo.com/oauth2/default.html",
              "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
          // On every Weibo share the SDK is installed with a fresh AuthInfo and WeiboShareHelper
          // is initialised with this activity, before any image is loaded.
          WbSdk.install(TopicCreateSuccessActivity.this, mAuthInfo);
          WeiboShareHelper.getInstance().init(this);
          ImageLoader.loadImageResized(TopicCreateSuccessActivity.this, urlWb, 600, 600,
            new ImageLoader.LoadCallback() {
              @Override public void onSuccess(Bitmap bitmap) {
                ShareHelper
                    .shareImageDirect("6", topicId, bitmap, "");

                shareInfo.setPlatType("5");
                String shareInfoStr = JsonUtil.toJson(shareInfo);
                PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
              }

              @Override public void onFail() {
                Bitmap bitmap = BitmapFactory.decodeResource(TopicCreateSuccessActivity.this.getResources(),
                    R.mipmap.fab_icon);
                ShareHelper
                    .shareImageDirect("6", topicId, bitmap, "");

                shareInfo.setPlatType("5");
                String shareInfoStr = JsonUtil.toJson(shareInfo);
                PreferenceUtils.putString2(TopicCreateSuccessActivity.this, "share_info_message", shareInfoStr);
              }
            });
        } else {
          ToastUtil.showShort(TopicCreateSuccessActivity.this, "您手机没有安装微博！");
        }
      }
    }
    // Reached after every branch, including the toasts for a missing app or network, so the share
    // icons become clickable again as soon as shareTo returns.
    isClickAble = true;
  }

}
