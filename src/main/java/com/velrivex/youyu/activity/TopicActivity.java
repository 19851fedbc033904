/*
 * Shows one topic's detail screen: a header filled from TopicApi.fetchTopicInfo, a two-page
 * ViewPager holding SelectedTopicFragment and AllTopicFragment, and a toolbar button that opens a
 * share panel. Network work runs through RequestLoader. The activity itself is the callback for
 * topic info, and an anonymous callback handles follow toggling; both end by hiding the loading
 * layout or enabling the follow view again. A BroadcastReceiver registered in onCreate reacts to
 * publish, delete, login and topic-update broadcasts. It refreshes the fragments, passes events to
 * registered FreshSaveListener objects, or reloads the header. freshContent, topicId, selectedTab,
 * contentType and rewardFlag survive recreation through the saved Bundle, and views are released
 * in onDestroy after the receiver is unregistered.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.FlowableEmitter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltySendHelper;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.ActivityInfo;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.fragment.AllTopicFragment;
import com.velrivex.youyu.fragment.SelectedTopicFragment;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.RequestLoader;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.NumberFormatUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.loadview.LoadingView;
import com.velrivex.youyu.lib.view.tablayout.TabLayoutView;
import com.velrivex.youyu.view.CollapsibleTextView;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.ActivityStack;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题
 */

@Route(path = "/main/TopicActivity")
public class TopicActivity extends MainBaseActivity implements View.OnClickListener, RequestLoader.LoadCallback<ActivityInfo>, TabLayoutView.OnTabChangeListener {
    
    /**
     * Loading layout. initViewPager shows it; every outcome of the topic request and
     * AllTopicFragment's data callback hide it. It is public, so code holding the activity can
     * reach it as well.
     */
    public LinearLayout loadLayout;
    private LoadingView loadingView;
    @SuppressLint("StaticFieldLeak")
    private TabLayoutView tabLayout;
    private ImageView fabView;
    private TopAssistTextView tipView;
    public TextView contentCountView;
    private ViewPager viewPager;
    private SelectedTopicFragment selectedTopicFragment;
    private AllTopicFragment allTopicFragment;
    /**
     * True while the SelectedTopicFragment page is primary. The pager's setPrimaryItem keeps it
     * current, and it is saved under the key flag. The publish-success branch of the receiver
     * reads it to decide whether to jump to the second page.
     */
    private boolean selectedTab = true;
    private BroadcastReceiver freshReceiver;
    /**
     * Listeners are notified in registration order on deleteFreshSuccess and NoveltyFlagChanged
     * broadcasts. setOnSaveFreshListener fills the list, and nothing in this class clears it.
     */
    private List<FreshSaveListener> freshListeners = new ArrayList<>();
    
    private Toolbar toolbar;
    private ImageView toolbarLeftView;
    private TextView toolbarTitleView;
    private Button toolbarRightButton;
    public ShareView shareView;
    
    private TextView topicTitleView;
    private TextView editView;
    private CollapsibleTextView descriptionView;
    private TextView reviewCountView;
    private CertifiedHead headView;
    private TextView nameView;
    private TextView focusView;
    private TextView focusCountView;
    
    /**
     * Count for the second page, taken from getAllFreshCount. The receiver also increments it
     * locally after a successful publish, so the counter moves before the reload returns.
     */
    public int newCount;
    /**
     * Display strings for the two page counts. onTabSelected and onNext choose between them by
     * page index: 0 for the selected page, 1 for the full list.
     */
    public String selectedCountText;
    public String newCountText;
    
    /**
     * Topic id, set from the topic-info response or from AllTopicFragment's data callback. It is
     * reused for sharing, editing and follow toggling, and saved across recreation.
     */
    public String topicId;
    private String topicContent;
    private String topicDescription;
    public String editFlag;
    /**
     * Follow state as the server string, where "1" means followed. toggleFocus sends it unchanged
     * and flips it between "0" and "1" after a successful request.
     */
    private String focusState;
    /**
     * The follow count is kept as a string and parsed, adjusted by one and written back in
     * toggleFocus.
     */
    private String attentionCount;
    public String authorId;
    public int selectedCount;
    private MenuItem optionsMenuItem;
    /**
     * Set from AllTopicFragment's reward value. A reward of 1 also triggers invalidateOptionsMenu
     * so the options menu is rebuilt.
     */
    private boolean rewardFlag = false;
    
    public String freshContent;
    /**
     * Kind of pending upload, taken from the send-state broadcast. The retry dialog resends images
     * for "1" and a novelty for "2". It is saved so a retry after recreation still knows which
     * kind to resend.
     */
    private String contentType;
    
    /**
     * Share record. initViews fills in the user and content type; each share adds the topic id and
     * platform type before the record is serialized into preferences.
     */
    private ShareInfoBean shareInfo;
    
    /**
     * Returns the content key this screen was opened with, whether it was restored from saved
     * state or read from the launching intent.
     */
    public String getFreshContent() {
        return freshContent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is read before super.onCreate because that call restores saved fragments, and
        // those may already call getFreshContent. On a fresh start only freshContent comes from
        // the intent, and the other fields keep their defaults.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getBoolean("flag");
            freshContent = savedInstanceState.getString("freshContent");
            topicId = savedInstanceState.getString("topicId");
            contentType = savedInstanceState.getString("mContentType");
            rewardFlag = savedInstanceState.getBoolean("isReward");

        } else {
            freshContent = getIntent().getStringExtra("freshContent");
        }
        super.onCreate(savedInstanceState);
        // Written to preferences on every create, whether the value came from saved state or from
        // the intent.
        PreferenceUtils.putString2(this, "freshContent", freshContent);
        setContentView(R.layout.activity_topic);
        StatusBarHelper.setStatusBar(this);
        
        // The receiver must exist before registration because registerFreshReceiver does nothing
        // while the field is null. Views are then looked up before listeners and the pager use
        // them, and the topic request runs last, once every header view exists.
        freshReceiver = new FreshReceiver();
        registerFreshReceiver();
        initViews();
        bindListeners();
        
        initViewPager();
        loadTopicData();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, including mContentType and isReward.
        // topicId and contentType can still be null if no response or broadcast has arrived yet.
        outState.putBoolean("flag", selectedTab);
        outState.putString("freshContent", freshContent);
        outState.putString("topicId", topicId);
        outState.putString("mContentType", contentType);
        outState.putBoolean("isReward", rewardFlag);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before releaseViews nulls the fields, so no broadcast is
        // handled against released views.
        unregisterFreshReceiver();
        releaseViews();
    }
    
    /**
     * Drops references to the pager parts, detaches AllTopicFragment's listener, and calls release
     * on the fragment and custom views that offer it. Toolbar and header views are left as they
     * are.
     */
    private void releaseViews() {
        tabLayout = null;
        fabView = null;
        tipView = null;
        loadLayout = null;
        optionsMenuItem = null;
        viewPager = null;
        if (allTopicFragment != null) {
            allTopicFragment.setOnGetDataListener(null);
            allTopicFragment = null;
        }
        if (selectedTopicFragment != null) {
            selectedTopicFragment.release();
            selectedTopicFragment = null;
        }
        if (loadingView != null) {
            loadingView.release();
            loadingView = null;
        }
        if (shareView != null) {
            shareView.release();
            shareView = null;
        }
        System.gc();
    }
    
    @SuppressLint("")
    private void initViews() {
        // Every view is looked up from activity_topic, so setContentView must have run before this
        // method.
        tabLayout = (TabLayoutView) findViewById(R.id.tabs);
        loadLayout = (LinearLayout) findViewById(R.id.loadLl);
        fabView = (ImageView) findViewById(R.id.floatingActionButton);
        viewPager = (ViewPager) findViewById(R.id.vpTopic);
        tipView = (TopAssistTextView) findViewById(R.id.tv_tip_assist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarRightButton = (Button) findViewById(R.id.btn_toolbar_right);
        toolbarLeftView = (ImageView) findViewById(R.id.iv_toolbar_left);
        toolbarTitleView = (TextView) findViewById(R.id.tv_toolbar_title);
        
        topicTitleView = (TextView) findViewById(R.id.tv_topic_detail_title);
        editView = (TextView) findViewById(R.id.tv_topic_detail_edit);
        descriptionView = (CollapsibleTextView) findViewById(R.id.tv_topic_detail_description);
        reviewCountView = (TextView) findViewById(R.id.tv_topic_detail_review);
        headView = (CertifiedHead) findViewById(R.id.iv_topic_detail);
        nameView = (TextView) findViewById(R.id.tv_topic_detail_name);
        focusView = (TextView) findViewById(R.id.tv_topic_detail_focus);
        focusCountView = (TextView) findViewById(R.id.tv_topic_detail_focus_count);
        contentCountView = (TextView) findViewById(R.id.tv_topic_content_count);
        shareView = (ShareView) findViewById(R.id.shareView);
        
        // The toolbar shows its own title view, so the built-in title is cleared before the
        // toolbar becomes the action bar.
        toolbarTitleView.setText(R.string.topic_detail);
        toolbarRightButton.setText(R.string.invited);
        toolbarLeftView.setVisibility(View.VISIBLE);
        toolbarTitleView.setVisibility(View.VISIBLE);
        toolbarRightButton.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The share record starts with the stored user id and content type "6", the same type
        // string passed to the copy and direct share helpers further down.
        shareInfo = new ShareInfoBean();
        shareInfo.setUserId(PreferenceUtils.getString3(TopicActivity.this, "userId"));
        shareInfo.setContentType("6");
        shareInfo.setUserType("");
    }
    
    private void initViewPager() {
        // The loading layout stays visible until the topic request or AllTopicFragment reports
        // back.
        loadLayout.setVisibility(View.VISIBLE);
        // New fragment instances are built on every create; getItem hands them out for pages the
        // pager has not created yet.
        selectedTopicFragment = SelectedTopicFragment.newInstance();
        allTopicFragment = AllTopicFragment.newInstance();
        // FragmentPagerAdapter keeps each created fragment in the fragment manager and calls
        // getItem only for positions it has not created before.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only positions 0 and 1 occur because getCount returns 2. Position 0 is the
                // selected page; any other position is the full list.
                return position == 0 ? selectedTopicFragment : allTopicFragment;
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the pager hands back restored pages; keep the fields on them.
                Object item = super.instantiateItem(container, position);
                if (item instanceof SelectedTopicFragment) {
                    selectedTopicFragment = (SelectedTopicFragment) item;
                } else if (item instanceof AllTopicFragment) {
                    allTopicFragment = (AllTopicFragment) item;
                }
                return item;
            }
            
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Runs each time the pager settles a primary page, including after setCurrentItem,
                // so selectedTab follows swipes, tab taps and jumps made in code.
                selectedTab = object instanceof SelectedTopicFragment;
                super.setPrimaryItem(container, position, object);
            }
            
            @Override
            public int getCount() {
                return 2;
            }
            
            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "" : "";
            }
        });
        tabLayout.setIndicatorResource(R.drawable.shape_topic_indicator);
        // The tab strip mirrors the pager, and tab changes come back through onTabSelected to
        // switch the count shown.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabChangeListener(this);
    }
    
    private void registerFreshReceiver() {
        if (freshReceiver != null) {
            IntentFilter filter = new IntentFilter();
            // Seven actions share one receiver, and FreshReceiver.onReceive tells them apart by
            // comparing action strings.
            filter.addAction("ImageAndFreshSendState");
            filter.addAction("fresh_save_success");
            filter.addAction("deleteFreshSuccess");
            filter.addAction("NoveltyFlagChanged");
            filter.addAction("login_To_Main");
            filter.addAction("recommend_topic");
            filter.addAction("update_topic");
            // Passing AppUtil.BROADCAST_PERMISSION means only senders holding that permission are
            // delivered here. The null scheduler makes onReceive run on the main thread.
            registerReceiver(freshReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }
    
    private void unregisterFreshReceiver() {
        if (freshReceiver != null) {
            // The field is cleared after unregistering, so a second call skips unregisterReceiver,
            // which throws IllegalArgumentException for a receiver that is not registered.
            unregisterReceiver(freshReceiver);
            freshReceiver = null;
        }
    }
    
    private void bindListeners() {
        // All clickable views share this activity's onClick, which switches on the view id.
        fabView.setOnClickListener(this);
        toolbarRightButton.setOnClickListener(this);
        toolbarLeftView.setOnClickListener(this);
        editView.setOnClickListener(this);
        focusView.setOnClickListener(this);
        headView.setOnClickListener(this);
        // The data listener is attached only if allTopicFragment already exists when this method
        // runs.
        if (allTopicFragment != null) {
            allTopicFragment.setOnGetDataListener(new AllTopicFragment.OnGetDataListener() {
                @Override
                public void onGetData(int reward, String id) {
                    // Any data report from the full list hides the loader. A reward of 1 sets
                    // rewardFlag and rebuilds the options menu, any other value clears the flag,
                    // and the reported id replaces topicId.
                    loadLayout.setVisibility(View.GONE);
                    if (reward == 1) {
                        rewardFlag = true;
                        invalidateOptionsMenu();
                    } else {
                        rewardFlag = false;
                    }
                    topicId = id;
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionButton:
                // Opens the ShowImagesActivity route with the topic key plus the login, user,
                // circle and city values read from preferences, using the bottom-in transition.
                ARouter.getInstance().build("/publishImage/ShowImagesActivity")
                        .withString("freshContent", freshContent)
                        .withBoolean("sign", true)
                        .withBoolean("isLogin", PreferenceUtils.getBoolean2(TopicActivity.this, "checkIsLogin"))
                        .withString("userId", PreferenceUtils.getString3(TopicActivity.this, "userId"))
                        .withString("circleSuper", PreferenceUtils.getString3(TopicActivity.this, "CircleSuper"))
                        .withString("cityId", PreferenceUtils.getString3(TopicActivity.this, "select_city_id"))
                        .withBoolean("", false)
                        .withTransition(R.anim.bottom_in, R.anim.animo_no)
                        .navigation(TopicActivity.this);
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.btn_toolbar_right:
                // The panel is reset to state 0 and shown first. showShareDialog then installs a
                // new item listener that captures the current topicId and replaces any earlier
                // listener.
                if (shareView != null) {
                    shareView.setState(0);
                    shareView.show();
                    shareInfo.setId(topicId);
                    showShareDialog(topicId);
                }
                break;
            case R.id.tv_topic_detail_edit:
                // The create screen is reused for editing by passing the current content,
                // description and id, along with a from marker naming this activity.
                ARouter.getInstance().build("/main/TopicCreateActivity")
                        .withString("topicDescription", topicDescription)
                        .withString("topicContent", topicContent)
                        .withString("topicId", topicId)
                        .withString("from", "TopicActivity")
                        .navigation();
                break;
            case R.id.iv_topic_detail:
                // Opening the author's home page needs a network; without one, only a toast is
                // shown and authorId is not used.
                if (NetworkUtils.isNetworkAvailable(TopicActivity.this)) {
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId", authorId)
                            .navigation();
                } else {
                    ToastUtil.showShort(TopicActivity.this, "没有网络连接,请稍后再试");
                }
                break;
            case R.id.tv_topic_detail_focus:
                // LoginHelper.isLoggedIn decides whether the follow request runs; when it returns
                // false, nothing else happens here.
                if (LoginHelper.isLoggedIn(TopicActivity.this)) {
                    toggleFocus();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The item index picks the target. 0 and 1 go through the WeChat checks with image shares, 2
     * and 3 through the QQ check with link shares, and 4 through the Weibo SDK with a larger
     * image.
     */
    private void showShareDialog(final String shareTopicId) {
        if (shareView != null) {
            shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    // Network state is read once per tap and reused by every branch below.
                    boolean netWorkFlag = NetworkUtils.isNetworkAvailable(TopicActivity.this);
                    if (!netWorkFlag) {
                        ToastUtil.showShort(TopicActivity.this, "");
                    }
                    // Every target starts from the same logo URL; appendShowSuffix gets "0" for
                    // the small images and link shares and "1" for index 4.
                    String shareUrl = AppUrls.logoUrl;
                    if (which == 0) {
                        if (netWorkFlag) {
                            // Index 0 needs the app to be installed, registered and reporting
                            // support before any image is loaded; each failed check ends with its
                            // own toast.
                            if (ShareAppChecker.getInstance().isWeChatInstalled(TopicActivity.this)) {
                                ShareAppChecker.getInstance().registerWeChat(TopicActivity.this);
                                if (ShareAppChecker.getInstance().isWeChatSupported()) {
                                    String shareLogoUrl = ImageUrlSuffix.appendShowSuffix(shareUrl, "0");
                                    // The logo is fetched at 60 by 60, and if loading fails the
                                    // bundled fab_icon bitmap is decoded instead, so the share
                                    // still goes out. The share record with platform type "2" is
                                    // saved only inside these callbacks, after the image load
                                    // finishes.
                                    ImageLoader.loadImageResized(TopicActivity.this, shareLogoUrl, 60, 60, new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", shareTopicId, bitmap, "");
                                            shareInfo.setPlatType("2");
                                            String infoMessage = JsonUtil.toJson(shareInfo);
                                            PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                        }
                                    
                                        @Override
                                        public void onFail() {
                                            Bitmap shareImage = BitmapFactory.decodeResource(TopicActivity.this.getResources(), R.mipmap.fab_icon);
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", shareTopicId, shareImage, "");
                                            shareInfo.setPlatType("2");
                                            String infoMessage = JsonUtil.toJson(shareInfo);
                                            PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                        }
                                    });
                                } else {
                                    ToastUtil.showShort(TopicActivity.this, "您手机系统不支持！");
                                }
                            } else {
                                ToastUtil.showShort(TopicActivity.this, "您手机没有安装微信！");
                            }
                        } else {
                            ToastUtil.showNoNetwork(TopicActivity.this);
                        }
                    } else if (which == 1) {
                        // Index 1 differs from index 0 in three ways: it skips isWeChatSupported,
                        // calls shareImageCopy with content type "6", and records platform type
                        // "1".
                        if (netWorkFlag) {
                            if (ShareAppChecker.getInstance().isWeChatInstalled(TopicActivity.this)) {
                                ShareAppChecker.getInstance().registerWeChat(TopicActivity.this);
                                String shareLogoUrl = ImageUrlSuffix.appendShowSuffix(shareUrl, "0");
                                ImageLoader.loadImageResized(TopicActivity.this, shareLogoUrl, 60, 60, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("6", shareTopicId, bitmap, "");
                                        shareInfo.setPlatType("1");
                                        String infoMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                    }
                                
                                    @Override
                                    public void onFail() {
                                        Bitmap shareImage = BitmapFactory.decodeResource(TopicActivity.this.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("6", shareTopicId, shareImage, "");
                                        shareInfo.setPlatType("1");
                                        String infoMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                    }
                                });
                            } else {
                                ToastUtil.showShort(TopicActivity.this, "您手机没有安装微信！");
                            }
                        } else {
                            ToastUtil.showNoNetwork(TopicActivity.this);
                        }
                    } else if (which == 2) {
                        // Link shares pass the logo URL instead of a bitmap, so no image is loaded
                        // and the share record with platform type "3" is saved right after the
                        // call.
                        if (netWorkFlag) {
                            if (ShareAppChecker.getInstance().isQQInstalled(TopicActivity.this)) {
                                String shareLogoUrl = ImageUrlSuffix.appendShowSuffix(shareUrl, "0");
                                ShareHelper.getInstance().init(TopicActivity.this);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(TopicActivity.this, "", shareTopicId, shareLogoUrl, "");
                                shareInfo.setPlatType("3");
                                String infoMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                            } else {
                                ToastUtil.showShort(TopicActivity.this, "您手机没有安装QQ！");
                            }
                        } else {
                            ToastUtil.showNoNetwork(TopicActivity.this);
                        }
                    
                    } else if (which == 3) {
                        if (netWorkFlag) {
                            if (ShareAppChecker.getInstance().isQQInstalled(TopicActivity.this)) {
                                // Index 3 follows index 2 but uses shareLinkCopy with content type
                                // "6" and records platform type "4".
                                ShareHelper.getInstance().init(TopicActivity.this);
                                String shareLogoUrl = ImageUrlSuffix.appendShowSuffix(shareUrl, "0");
                                ShareHelper.getInstance().init(TopicActivity.this);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(TopicActivity.this, "6", shareTopicId, shareLogoUrl, "");
                                shareInfo.setPlatType("4");
                                String infoMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                            } else {
                                ToastUtil.showShort(TopicActivity.this, "您手机没有安装QQ！");
                            }
                        } else {
                            ToastUtil.showNoNetwork(TopicActivity.this);
                        }
                    } else if (which == 4) {
                        if (netWorkFlag) {
                            // For index 4, the Weibo SDK is installed with a new AuthInfo and the
                            // share helper is initialised before a 600 by 600 image is loaded.
                            // Success and failure both share through shareImageDirect and record
                            // platform type "5".
                            if (ShareAppChecker.getInstance().isWeiboInstalled(TopicActivity.this)) {
                                String shareLogoUrl = ImageUrlSuffix.appendShowSuffix(shareUrl, "1");
                                AuthInfo authInfo = new AuthInfo(
                                        TopicActivity.this,
                                        "",
                                        "https://api.weibo.com/oauth2/default.html",
                                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
                                );
                                WbSdk.install(TopicActivity.this, authInfo);
                                WeiboShareHelper.getInstance().init(TopicActivity.this);
                                ImageLoader.loadImageResized(TopicActivity.this, shareLogoUrl, 600, 600, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("6", shareTopicId, bitmap, "");
                                        shareInfo.setPlatType("5");
                                        String infoMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                    }
                                    
                                    @Override
                                    public void onFail() {
                                        Bitmap bitmap = BitmapFactory.decodeResource(TopicActivity.this.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("6", shareTopicId, bitmap, "");
                                        shareInfo.setPlatType("5");
                                        String infoMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(TopicActivity.this, "share_info_message", infoMessage);
                                    }
                                });
                            } else {
                                ToastUtil.showShort(TopicActivity.this, "您手机没有安装微博！");
                            }
                        }
                    }
                }
            });
        }
    }
    
    private void toggleFocus() {
        if (focusView != null) {
            // Disabling the follow view first keeps repeat taps from sending a second request
            // while one is running; onNext, onError and onComplete each enable it again.
            focusView.setEnabled(false);
        }
        // The token and user id are read once here and captured by the request callback.
        final String accessToken = PreferenceUtils.getString3(TopicActivity.this, "access_token");
        final String userId = PreferenceUtils.getString3(TopicActivity.this, "userId");
        new RequestLoader<String>().load(new RequestLoader.LoadCallback<String>() {
            @Override
            public void onSubscribe(FlowableEmitter<String> emitter, long aLong) {
                // A result of "0" becomes the marker success. Any other result string is passed
                // through unchanged and later shown in a toast.
                String result = TopicApi.setTopicAttention(userId, accessToken, topicId, focusState);
                if ("0".equals(result)) {
                    emitter.onNext("success");
                } else {
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
            
            @Override
            public void onNext(String data, long aLong) {
                if (focusView != null) {
                    if ("success".equals(data)) {
                        // Worked example: attentionCount "12" with focusState "0" becomes 13 and
                        // state "1". With state "1" it becomes 11 and state "0". A count already
                        // at 0 stays "0" instead of going negative.
                        int num = Integer.parseInt(attentionCount);
                        String temp;
                        if (focusState.equals("0")) {
                            num++;
                            temp = String.valueOf(num);
                            focusView.setText("");
                            focusState = "1";
                        } else {
                            focusState = "0";
                            focusView.setText("");
                            if (num > 0) {
                                num--;
                                temp = String.valueOf(num);
                            } else {
                                temp = "0";
                            }
                        }
                        attentionCount = temp;
                        focusCountView.setText(NumberFormatUtil.format(temp) + "");
                        // The new count is broadcast under the action focus_change with the extra
                        // attentionNum, for any receiver registered for that action.
                        Intent intent = new Intent("focus_change");
                        intent.putExtra("attentionNum", temp);
                        sendBroadcast(intent);
                    } else {
                        ToastUtil.showShort(TopicActivity.this, "" + data);
                    }
                    focusView.setEnabled(true);
                }
            }
            
            @Override
            public void onError(long aLong) {
                if (focusView != null) {
                    focusView.setEnabled(true);
                }
            }
            
            @Override
            public void onComplete(long aLong) {
                if (focusView != null) {
                    focusView.setEnabled(true);
                }
            }
        }, 2L);
    }
    
    private void loadTopicData() {
        // Starts the topic-info request with this activity as the callback and tag 1L, while
        // toggleFocus uses 2L. The receiver calls this again after publish, recommend and update
        // broadcasts.
        new RequestLoader<ActivityInfo>().load(this, 1L);
    }
    
    @Override
    public void onSubscribe(FlowableEmitter<ActivityInfo> emitter, long aLong) {
        // The request is keyed by the stored user id and freshContent, not by topicId. One result
        // is emitted, then the emitter completes.
        ActivityInfo result = TopicApi.fetchTopicInfo(PreferenceUtils.getString3(TopicActivity.this, "userId"), freshContent);
        emitter.onNext(result);
        emitter.onComplete();
    }
    
    @Override
    public void onNext(ActivityInfo data, long aLong) {
        // The loader is hidden before the null check, so a missing response still clears it.
        loadLayout.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        String code = data.getResultCode();
        // Only result code "0" fills the header. "5022" closes the screen, and any other code
        // leaves the header as it was.
        if ("0".equals(code)) {
            topicContent = data.getContent();
            topicDescription = data.getDescription();
            topicId = data.getTopicId();
            editFlag = data.getIsPublisher();
            attentionCount = data.getAttentionNum();
            authorId = data.getCreateUser();
            topicTitleView.setText(topicContent);
            // An empty or null description hides the collapsible view; otherwise the view is shown
            // folded to at most two lines.
            if (TextUtils.isEmpty(topicDescription)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setTextHalf(topicDescription);
                descriptionView.setMaxLineCount(2);
                descriptionView.setVisibility(View.VISIBLE);
            }
            // Both counts are kept as ints and as display strings, so the tab listener and the
            // publish-success branch can switch or bump them without another request.
            selectedCount = data.getAllRecommendCount();
            newCount = data.getAllFreshCount();
            selectedCountText = String.valueOf(selectedCount) + "";
            newCountText = String.valueOf(newCount) + "";
            reviewCountView.setText(NumberFormatUtil.format(data.getViewNumber()) + "");
            focusCountView.setText(NumberFormatUtil.format(attentionCount) + "");
            ImageLoader.builder()
                    .loadResized(headView.getUserHead(), data.getCreateUserImg(), 100, 100)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();
            // User types 1 to 3 show the tip on the avatar at 10 dp; any other type hides it,
            // which also clears a tip left from an earlier load.
            switch (data.getUserType()) {
                case 1:
                case 2:
                case 3:
                    
                    headView.setTipSize(DisplayUtil.dpToPx(this, 10.0F));
                    headView.setTipVisible(true);
                    break;
                default:
                    headView.setTipVisible(false);
                    break;
            }
            nameView.setText(data.getCreateUserNickName());
            focusState = data.getAttentionFlag();
            if ("1".equals(focusState)) {
                focusView.setText("");
            } else {
                focusView.setText("");
            }
            // The edit entry is hidden only when the publisher flag is exactly "0"; null or any
            // other value shows it.
            if ("0".equals(editFlag)) {
                editView.setVisibility(View.GONE);
            } else {
                editView.setVisibility(View.VISIBLE);
            }
            // The count shown follows the current page, matching the choice onTabSelected makes
            // when the user switches tabs.
            if (viewPager.getCurrentItem() == 0) {
                contentCountView.setText(selectedCountText);
            } else {
                contentCountView.setText(newCountText);
            }
        } else if ("5022".equals(code)) {
            // For this code the activity is removed from ActivityStack and finished after one
            // second, through a Handler bound to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityStack.getInstance().removeActivity(TopicActivity.this);
                    TopicActivity.this.finish();
                }
            }, 1000L);
        }
    }
    
    @Override
    public void onError(long aLong) {
        // A failed request only hides the loader; the header keeps whatever the layout already
        // shows.
        loadLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void onComplete(long aLong) {
        loadLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void onTabSelected(int index) {
        // Index 1 is the full list and shows newCountText; any other index shows
        // selectedTopicFragment's count, selectedCountText.
        if (index == 1) {
            contentCountView.setText(newCountText);
        } else {
            contentCountView.setText(selectedCountText);
        }
    }
    
    public void translateFab(int x, int y) {
        // Passes both values to ViewAnimator's translationY on the floating action button, with a
        // 200 ms duration.
        ViewAnimator.animate(new View[]{fabView}).translationY(x, y).duration(200L).start();
    }
    
    public void setOnSaveFreshListener(FreshSaveListener listener) {
        // Both tabs register; each gets the like/delete events.
        if (listener != null) {
            freshListeners.add(listener);
        }
    }
    
    /**
     * Callback pair for the two per-item broadcasts; each receives the freshId extra from the
     * intent.
     */
    public interface FreshSaveListener {
        void onNoveltyChanged(String freshId);
        
        void onFreshDeleted(String freshId);
    }
    
    private class FreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each registered action has its own branch. Fields are used directly, which relies on
            // the receiver being unregistered before releaseViews clears them.
            String action = intent.getAction();
            if ("login_To_Main".equals(action)) {
                // After a login both pages refresh; each call is skipped if that fragment
                // reference is null.
                if (allTopicFragment != null) {
                    allTopicFragment.refreshTopics();
                }
                if (selectedTopicFragment != null) {
                    selectedTopicFragment.refreshTopics();
                }
            } else if ("deleteFreshSuccess".equals(action)) {
                // Each registered listener is told the deleted id, and an open share panel is
                // hidden.
                String id = intent.getStringExtra("freshId");
                for (FreshSaveListener freshListener : freshListeners) {
                    freshListener.onFreshDeleted(id);
                }
                if (shareView != null) {
                    shareView.hide();
                }
            } else if ("NoveltyFlagChanged".equals(action)) {
                String id = intent.getStringExtra("freshId");
                for (FreshSaveListener freshListener : freshListeners) {
                    freshListener.onNoveltyChanged(id);
                }
            } else if ("fresh_save_success".equals(action)) {
                if (tipView != null) {
                    // While the upload runs, a progress tip shows and the publish button becomes
                    // invisible, so another publish cannot start until the send-state branch below
                    // shows it again.
                    tipView.showText("新鲜事发布中...");
                }
                fabView.setVisibility(View.INVISIBLE);
            } else if ("recommend_topic".equals(action)) {
                // A recommendation changes the selected page and the header counts, so both are
                // reloaded.
                selectedTopicFragment.refreshTopics();
                loadTopicData();
            } else if ("update_topic".equals(action)) {
                loadTopicData();
            } else if ("ImageAndFreshSendState".equals(action)) {
                String code = intent.getStringExtra("state");
                final String uuid = intent.getStringExtra("uuid");
                // contentType is overwritten only when the broadcast carries one, so a later
                // broadcast without it keeps the last known type for the retry dialog.
                if (intent.getStringExtra("contentType") != null) {
                    contentType = intent.getStringExtra("contentType");
                }
                if ("0".equals(code)) {
                    // Worked example: a publish succeeds while the selected page is shown and
                    // newCount is 7. The pager jumps to page 1, newCount becomes 8, and the
                    // counter shows 8 until the reload replaces it with the server value.
                    if (selectedTab) {
                        viewPager.setCurrentItem(1);
                        newCount++;
                        contentCountView.setText(String.valueOf(newCount) + "");
                    }
                    // Showing the publish button again and reloading the header both happen only
                    // when tipView is non-null.
                    if (tipView != null) {
                        tipView.showTemporarily("新鲜事发布成功");
                        fabView.setVisibility(View.VISIBLE);
                        loadTopicData();
                    }
                    // selectedTab is set to false whichever page was shown, so a following success
                    // broadcast does not move the pager or bump newCount until setPrimaryItem sets
                    // the flag again.
                    selectedTab = false;
                    if (allTopicFragment != null) {
                        allTopicFragment.refreshTopics();
                    }
                } else {
                    // On failure the tip is hidden and a dialog offers a retry. The upload uuid
                    // and the current contentType decide what gets resent.
                    if (tipView != null) {
                        tipView.hide();
                    }
                    final MaterialDialog dialog = new MaterialDialog(TopicActivity.this);
                    dialog.setTitle("")
                            .setMessage("由于网络等原因导致上传失败，是否再次上传?")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // A retry needs a known contentType: "1" resends pending
                                    // images and "2" a pending novelty for the same uuid. Without
                                    // a type, the publish button returns along with a toast; any
                                    // other type only closes the dialog.
                                    if (contentType != null && contentType.length() > 0) {
                                        if (contentType.equals("1")) {
                                            NoveltySendHelper.sendPendingImages(TopicActivity.this, uuid);
                                        } else if (contentType.equals("2")) {
                                            NoveltySendHelper.sendPendingNovelty(TopicActivity.this, uuid);
                                        }
                                    } else {
                                        fabView.setVisibility(View.VISIBLE);
                                        ToastUtil.showShort(TopicActivity.this, "");
                                    }
                                }
                            })
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Declining restores the publish button that
                                    // fresh_save_success had hidden.
                                    fabView.setVisibility(View.VISIBLE);
                                }
                            })
                            .show();
                    
                }
            }
        }
    }
}
