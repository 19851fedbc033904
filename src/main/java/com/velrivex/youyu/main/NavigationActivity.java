/*
 * Runs the app's main screen. It has four bottom tabs whose fragments share one container, and
 * switching tabs hides every tagged fragment and then shows, or lazily adds, the chosen one. A
 * publish button toggles an animated photo and camera menu. onCreate asks for location and storage
 * permissions, resets the per-user local stores for the stored user or the guest id "circle_t",
 * fetches the profile and then starts the IM login, and loads publish tips and stickers. A
 * receiver registered for the whole activity life turns app-wide broadcasts into preference
 * writes, view changes and calls on single-slot listener interfaces that fragments install through
 * the setters.
 */
package com.velrivex.youyu.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import cn.hy.CustomVideoPlayer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.TextUtils;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.ErrorLogUploader;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.MyReceiver;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.DataLoader;
import com.velrivex.youyu.api.ErrorReporter;
import com.velrivex.youyu.api.EventDispatcher;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.api.NeteaseLogin;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.RemoteLoginHandler;
import com.velrivex.youyu.api.ShareInfoManager;
import com.velrivex.youyu.api.SuperCircleApi;
import com.velrivex.youyu.app.im.NimManager;
import com.velrivex.youyu.app.im.aduioplay.AudioRecordHelper;
import com.velrivex.youyu.app.im.notice.ChatListener;
import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.notice.ImSessionHelper;
import com.velrivex.youyu.app.im.notice.LoadListener;
import com.velrivex.youyu.app.im.service.ImObserverRegistry;
import com.velrivex.youyu.app.loginandregister.DeviceInfo;
import com.velrivex.youyu.app.publishimage.activity.CameraAndVideoActivity;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.app.publishimage.service.StickerSaveFacade;
import com.velrivex.youyu.app.publishimage.service.TagMessageServiceProxy;
import com.velrivex.youyu.app.setinfo.VersionChecker;
import com.velrivex.youyu.app.setinfo.api.AlipayApi;
import com.velrivex.youyu.app.setinfo.auth.AlipayAuthHelper;
import com.velrivex.youyu.bean.ItemViewHolder;
import com.velrivex.youyu.bean.PagedResult;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.fragment.FindFragment;
import com.velrivex.youyu.fragment.HomeFragment;
import com.velrivex.youyu.fragment.MeFragment;
import com.velrivex.youyu.fragment.MessageFragment;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.LoginManager;
import com.velrivex.youyu.lib.data.dao.CommentDao;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.dao.SeminarRepository;
import com.velrivex.youyu.lib.data.dao.UserHomeImageRepository;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.dao.YunXinUserInfoRepository;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.LocationHelper;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.notification.NotificationSender;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

//程序主页
@Route(path = "/main/NavigationActivity")
public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Hidden when the seminar tab is clicked; nothing in this class makes it visible again.
     */
    private RelativeLayout tipLayout;//登录成功提示图层
    private RelativeLayout homeLayout, seminarLayout, messageLayout, meLayout, layoutPublish;//底部导航布局
    private LinearLayout imageLayout, cameraLayout, changeViewLayout;
    private TextView homeName, seminarName, messageName, meName, publishHint;
    private TextView unReadTip, notifyTip;//未读数提示，及检查更新提示
    private ImageView homeImage, seminarImage, messageImage, meImage, guideOneImage;//底部导航按钮的图片
    private ImageButton publishButton;
    private RelativeLayout navigationLayout;
    private boolean firstResume = true;
    /**
     * Category of the latest unread change, set by the chat listener: 1 together with
     * hasUnReadMessage, 2 with hasNotice, 3 with hasSystemNotice, 4 with hasOtherNotice, and 0
     * after a reset. It is read only when switchFragment first creates MessageFragment.
     */
    private int unReadType;
    public ImageView guideTwoImage;
    public ImageView guideThreeImage;
    public TextView changeViewText;
    private MyReceiver myReceiver;

    /**
     * Set to 1 after each successful profile fetch in loadUserInfo. A YUN_XIN_LOGIN_FAIL with code
     * 415 retries while this is at most 3 and then adds one. Starting from 1, retries therefore
     * happen at 1, 2 and 3 and stop once it reaches 4. It survives recreation through
     * onSaveInstanceState.
     */
    private int loginNum = 0;//云信登录失败时的重试次数，超过3次时不再重试
    private int savedIndex = 0;//屏幕旋转时保存的值

    public RelativeLayout guideLayout;
    public HomeFragment homeFragment;
    public FindFragment findFragment;
    public MessageFragment messageFragment;
    public MeFragment meFragment;
    /**
     * The list position equals the tab number used by currentTab, switchFragment and
     * updateTabIcons, so entries must be added in the order home, find, message, me.
     */
    private List<ItemViewHolder> tabItems;//底部选项卡集合(包含视图对象和相应资源ID)
    /**
     * 0 home, 1 find, 2 message, 3 me. It is not saved in the instance state, so after recreation
     * it starts at 0 again, which matches restoreFragments showing the home fragment.
     */
    private int currentTab = 0;//当前选中的底部选项卡序号
    private int frameLayoutId;//容器控件ID
    /**
     * Restored from the instance state in onCreate before bindViews puts it on changeViewText.
     * loadStickers replaces it whenever the server returns non-empty tips.
     */
    private String publishTips = "记录每一天的发现";//发布提示语
    /**
     * Each listener slot holds one object, and the matching setter overwrites it. Every broadcast
     * branch null-checks the slot before calling it, so an event that arrives before a fragment
     * registers is dropped.
     */
    private FreshSaveListener freshListener;//新鲜事相关变化监听器
    private UserInfoListener userInfoListener;//登录状态改变监听器
    private UnReadMessageListener unReadListener;//IM未读数监听器
    private NetworkListener networkListener;//网络状态监听器
    private UserInfoChangeListener userInfoChangeListener;//个人信息变化监听器
    private HeadUrlListener headUrlListener;//我的头像变化监听器
    /**
     * Assigned on an io thread inside loadStickers just before the matching signal is emitted,
     * then handed to StickerSaveFacade on the main thread.
     */
    private List<StickerSaveBean> listStickers;
    private List<StickerSaveBean> allStickers;
    /**
     * A back press less than 2000 ms after this time exits the activity; see onKeyDown.
     */
    private long lastBackPressTime = 0;//上次点击按钮返回时的时间
    /**
     * A second home tap within 500 ms of this time refreshes the home page.
     */
    private long lastHomeClickTime = 0;//导航栏首页按钮最近的一次点击时间
    /**
     * Tells togglePublishMenu which way to go: true means the next call opens the menu and false
     * means it closes it. Each call flips it afterwards.
     */
    private boolean publishExpanded;

    /**
     * Static, so these outlive one activity instance. The chat listener sets them, and both its
     * default case and onDestroy clear all four together. Their values are copied into
     * MessageFragment only when that fragment is first created.
     */
    private static boolean hasUnReadMessage = false;//是否有未读消息
    private static boolean hasNotice = false;//是否有好友验证及申请消息
    private static boolean hasSystemNotice = false;//是否有系统消息
    private static boolean hasOtherNotice = false;//是否有通知信息

    private AlertDialog dialog;

    /**
     * True between onResume and onPause. The PSW_CHANGED branch shows its dialog only while this
     * is true.
     */
    private static boolean isResumed = false;

    private LocationHelper locationHelper;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so broadcasts are handled
     * even while the activity is paused or stopped.
     */
    @SuppressLint("StaticFieldLeak")
    private BroadcastReceiver actionReceiver;

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLog.logError("mira,size="+DisplayUtil.getScreenWidth(this)+"*"+DisplayUtil.getScreenHeight(this));
        ErrorLog.logError("mira,desnity="+DisplayUtil.getDensity(this));
        // These values are restored before bindViews runs, because bindViews puts publishTips on
        // changeViewText. onSaveInstanceState always writes all three keys.
        if (savedInstanceState != null) {
            loginNum = savedInstanceState.getInt("loginNum");
            savedIndex = savedInstanceState.getInt("i");
            publishTips = savedInstanceState.getString("publishTips");
        }
        // Runs before setContentView. The location callbacks only write preferences until loadCity
        // later updates the fragments, and those fragment calls are null-checked.
        checkLocationPermission();

        setContentView(R.layout.activity_navigation);
        StatusBarHelper.setStatusBar(this);

        frameLayoutId = R.id.mainFrameLayout;

        //注册广播监听器
        myReceiver = new MyReceiver();
        // Both receivers stay registered for the rest of the activity's life; onDestroy
        // unregisters them through unregisterActions.
        actionReceiver = new ReceiverActions();
        registerActions();

        // Order matters here. Views must be bound before initListeners attaches click handlers and
        // builds the tab list, and loadUserSession resets the per-user stores before
        // initHomeFragment adds the first fragment.
        bindViews();// 绑定视图及事件监听器
        requestStoragePermission();
        loadUserSession();// 检查用户信息并加载数据
        initListeners();// 初始化监听器
        initHomeFragment();// 初始化首页fragment

        // 检查未读消息状态并显示相应提示
        if (PreferenceUtils.getInt2(this, "un_read_count") > 0
                && PreferenceUtils.getBoolean2(this, "checkIsLogin")) {
            // The badge starts visible from the persisted unread count only for a logged-in user.
            // Otherwise, what initListeners decides from the static flags stands.
            unReadTip.setVisibility(View.VISIBLE);
        }
        // Reset on every creation, so the load listener below shows the unread badge when IM
        // loading completes, unless this flag has been set true before then.
        PreferenceUtils.putBoolean2(this, "is_message_create", false);

        ImListenerHolder.getInstance().setLoadListener(new LoadListener() {
            @Override
            public void onLoadComplete() {
                if(!PreferenceUtils.getBoolean2(NavigationActivity.this, "is_message_create")){
                    unReadTip.setVisibility(View.VISIBLE);
                }
            }
        });


        bindSetInfo();

        // Posting waits until the bar has been laid out, so getMeasuredHeight returns the real
        // height rather than 0. The value is stored as view_height for other screens to read.
        navigationLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = navigationLayout.getMeasuredHeight();
                PreferenceUtils.putInt2(NavigationActivity.this, "view_height", height);
            }
        });
    }

    /**
     * 初始化首页fragment
     */
    private void initHomeFragment() {
        // The tag "homeFragmentTag" is the one switchFragment and restoreFragments look up, so the
        // first tab is found later instead of being added again. currentFragment is assigned only
        // here. publishExpanded is set to true so that the first toggle opens the menu.
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = HomeFragment.newInstance();
        homeFragment = (HomeFragment) currentFragment;
        fragmentManager.beginTransaction().replace(frameLayoutId, currentFragment, "homeFragmentTag").commit();
        currentTab = 0;
        publishExpanded = true;
    }

    // 屏幕旋转时，会调用此方法来保存值
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three values survive recreation. currentTab and the fragment fields are
        // rebuilt, while the FragmentManager restores the fragments themselves.
        outState.putInt("loginNum", loginNum);
        outState.putInt("i", savedIndex);
        outState.putString("publishTips", publishTips);
    }

    // 屏幕旋转时，会调用此方法来恢复值
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreFragments();
    }



    /**
     * 恢复Fragment的显示状态
     */
    private void restoreFragments() {
        // Shows the home fragment and hides the other three restored tabs, which matches
        // currentTab restarting at 0. The tag strings, including "semainarsFragmetTag" as spelled,
        // must equal those in switchFragment exactly; otherwise findFragmentByTag returns null and
        // that fragment is never hidden.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment home = fragmentManager.findFragmentByTag("homeFragmentTag");
        Fragment seminar = fragmentManager.findFragmentByTag("semainarsFragmetTag");
        Fragment message = fragmentManager.findFragmentByTag("messageFragmentTag");
        Fragment me = fragmentManager.findFragmentByTag("meFragmentTag");
        if (home != null) {
            transaction.show(home);
        }
        if (seminar != null) {
            transaction.hide(seminar);
        }
        if (message != null) {
            transaction.hide(message);
        }
        if (me != null) {
            transaction.hide(me);
        }
        transaction.commit();
    }

    Fragment currentFragment;


    /**
     * 绑定界面内全部控件
     */
    private void bindViews() {
        //底部1，发布按钮以及发布选项
        publishButton = (ImageButton) findViewById(R.id.ib_publish);
        layoutPublish = (RelativeLayout) findViewById(R.id.layout_publish);
        publishHint = (TextView) findViewById(R.id.tv_publish_hint);
        //底部2，悬浮发布按钮
        imageLayout = (LinearLayout) findViewById(R.id.layout_image);
        cameraLayout = (LinearLayout) findViewById(R.id.layout_camera);
        //底部3，导航栏
        homeLayout = (RelativeLayout) findViewById(R.id.homeLinearLayout);
        homeImage = (ImageView) findViewById(R.id.homeImageView);
        homeName = (TextView) findViewById(R.id.homeName);
        seminarLayout = (RelativeLayout) findViewById(R.id.seminarLinearLayout);
        seminarImage = (ImageView) findViewById(R.id.seminarImageView);
        seminarName = (TextView) findViewById(R.id.seminarName);
        //底部4，发布提示
        changeViewText = (TextView) findViewById(R.id.tvChangeView);
        changeViewLayout = (LinearLayout) findViewById(R.id.llChangeView);
        changeViewText.setText(publishTips);
        messageLayout = (RelativeLayout) findViewById(R.id.messageLinearLayout);
        messageImage = (ImageView) findViewById(R.id.messageImageView);
        messageName = (TextView) findViewById(R.id.messageName);
        unReadTip = (TextView) findViewById(R.id.textUnReadTip);
        meLayout = (RelativeLayout) findViewById(R.id.meLinearLayout);
        meImage = (ImageView) findViewById(R.id.meImageView);
        meName = (TextView) findViewById(R.id.meName);
        //登录成功提示
        tipLayout = (RelativeLayout) findViewById(R.id.tipRL);

        //新手引导
        guideOneImage = (ImageView) findViewById(R.id.iv_guide_one);
        guideTwoImage = (ImageView) findViewById(R.id.iv_guide_two);
        guideThreeImage = (ImageView) findViewById(R.id.iv_guide_three);
        guideLayout = (RelativeLayout) findViewById(R.id.layout_guide);


        // First-launch check. While "FirstLogin" is not yet "1", the guide overlay is shown and
        // FirstLoginTag is set true. The first later call to openImageSelector or openCamera turns
        // that tag into firstTip 1 and then clears it.
        if (!"1".equals(PreferenceUtils.getString3(this, "FirstLogin"))) {

            ErrorLog.logError("guideX="+(-DisplayUtil.getScreenWidth(this)  / 4+DisplayUtil.dpToPx(this,20)));

            guideLayout.setVisibility(View.VISIBLE);
            guideOneImage.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(this);
            PreferenceUtils.putString2(this, "FirstLogin", "1");
            PreferenceUtils.putBoolean2(this, "FirstLoginTag", true);
        } else {
            // setZ exists from API 21. The publish button is raised here only when no guide is
            // shown; the guide's click handler raises it when the guide is dismissed.
            if (Build.VERSION.SDK_INT >= 21) {
                publishButton.setZ(DisplayUtil.dpToPx(this, 3));
            }
            guideLayout.setVisibility(View.GONE);
            guideOneImage.setVisibility(View.GONE);
            PreferenceUtils.putBoolean2(this, "FirstLoginTag", false);
        }

        notifyTip = (TextView) findViewById(R.id.textNotifyTip);

        navigationLayout = (RelativeLayout) findViewById(R.id.navigationRelativeLayout);
    }

    /**
     * 初始化首页底部按钮和发布按钮的事件监听器
     */
    private void initListeners() {
        // Because && binds tighter than ||, this equals unReadTip != null combined with any of the
        // four static flags being set.
        if (unReadTip != null && hasNotice || unReadTip != null && hasOtherNotice || unReadTip != null && hasUnReadMessage || unReadTip != null && hasSystemNotice) {
            unReadTip.setVisibility(View.VISIBLE);
        }
        //定义集合对象，通过封装实体类ItemViewHolder来保持底部图标和文字
        tabItems = new ArrayList<>();
        // Each entry pairs an icon view with two drawables. updateTabIcons applies getResId() to
        // the selected tab and getIndex() to the others.
        tabItems.add(new ItemViewHolder(homeImage, R.mipmap.home_native_normal, R.mipmap.home_native_select, homeName));
        tabItems.add(new ItemViewHolder(seminarImage, R.mipmap.find_native_normal, R.mipmap.find_native_select, seminarName));
        tabItems.add(new ItemViewHolder(messageImage, R.mipmap.message_native_normal, R.mipmap.message_native_select, messageName));
        tabItems.add(new ItemViewHolder(meImage, R.mipmap.mine_native_normal, R.mipmap.me_native_select, meName));
        // currentTab is 0 at this point, so the home icon starts selected.
        updateTabIcons(currentTab);
        //设置底部按钮的事件监听
        homeLayout.setOnClickListener(this);
        seminarLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        //添加发布按钮的事件监听
        changeViewLayout.setOnClickListener(this);
        layoutPublish.setOnClickListener(this);
        publishHint.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        //添加会话列表变化监听器
        ImListenerHolder.getInstance().setChatListener(new ChatListener() {
            // The listener only updates the static flags and unReadType. Badge visibility is
            // driven separately by onSendingChanged.
            @Override
            public void onUnreadChanged(int type) {
                // Two switches run in turn. Type 4 sets hasSystemNotice and unReadType 3 in the
                // first and reaches the empty default of the second. Type 2 passes the first and
                // sets hasUnReadMessage and unReadType 1 in the second. Type 1 sets hasNotice and
                // unReadType 2. Any type listed in neither, such as 5, clears all four flags and
                // sets unReadType 0. Apart from that reset, flags only accumulate.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 9:
                        break;
                    case 4:
                        hasSystemNotice = true;//收到消息
                        unReadType = 3;
                        break;
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        hasOtherNotice = true;//收到消息
                        unReadType = 4;
                        break;
                    default:
                        hasOtherNotice = false;
                        hasNotice = false;
                        hasSystemNotice = false;
                        hasUnReadMessage = false;
                        unReadType = 0;
                        break;
                }
                switch (type) {
                    case 1:
                        unReadType = 2;
                        hasNotice = true;
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 9:
                        hasUnReadMessage = true;
                        unReadType = 1;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onSendingChanged(boolean isRun) {
                // INVISIBLE keeps the badge's space in the layout, unlike the GONE used on logout.
                if (!isRun) {
                    if (unReadTip != null) {
                        unReadTip.setVisibility(View.INVISIBLE);
                    }

                } else {
                    if (unReadTip != null) {
                        unReadTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // -1 is the no-update value that the version_changed branch writes; any other stored value
        // shows the update dot.
        if (PreferenceUtils.getInt3(this, "is_check_changed", -1) == -1) {
            notifyTip.setVisibility(View.INVISIBLE);
        } else {
            notifyTip.setVisibility(View.VISIBLE);
        }

        ErrorLogUploader.uploadErrorLogs();

    }


    /**
     * 加载用户登录状态
     * 已登录时按该用户初始化本地数据并获取个人信息；未登录时以游客身份初始化本地数据。
     */
    public void loadUserSession() {
        // Logged in: the stores are reset for the stored userId, and then loadUserInfo fetches the
        // profile with type 0. That type is saved as SEND_TYPE, so the device report after IM
        // login is skipped. Guest: "circle_t" is also written to preferences, so every later read
        // of "userId" returns the guest id.
        if (PreferenceUtils.getBoolean2(this, "checkIsLogin")) {
            String userId = PreferenceUtils.getString3(this, "userId");
            clearUserData(this, userId);
            String token = PreferenceUtils.getString3(this, "access_token");
            loadUserInfo(userId, token, 0);
        } else {
            PreferenceUtils.putString2(this, "userId", "circle_t");
            clearUserData(this, "circle_t");
        }
    }

    /**
     * 重置数据库并按该用户初始化本地数据，随后加载贴纸
     */
    private void clearUserData(Context context, String userId) {
        // Runs on start, login and logout. daoSession and daoMaster are nulled before the init
        // calls so that each store, given the new userId, does not pick up the static session
        // built for the previous user. Keep these two lines ahead of the inits.
        LoginManager.getInstance().reset();

        GreenDaoHelper.daoSession = null;
        GreenDaoHelper.daoMaster = null;
        // Each store gets the application context rather than this activity.
        UserInfoRepository.getInstance().init(context.getApplicationContext(), userId);
        NoveltyRepository.getInstance().init(context.getApplicationContext(), userId);
        NoticeMessageDao.getInstance().init(context.getApplicationContext(), userId);
        CommentDao.getInstance().init(context.getApplicationContext(), userId);
        SeminarRepository.getInstance().init(context.getApplicationContext(), userId);
        UserHomeImageRepository.getInstance().init(context.getApplicationContext(), userId);
        YunXinUserInfoRepository.init(context.getApplicationContext(), userId);
        TagMessageServiceProxy.getInstance().init(context.getApplicationContext(), userId);
        //初始化我的贴纸
        StickerSaveFacade.getInstance().init(context.getApplicationContext(), userId);

        // Because clearUserData ends here, every start, login and logout also refetches the
        // publish tips and both sticker lists.
        loadStickers();

    }


    /**
     * >=Android M 权限的问题
     * 主要是读写sdcard的内存卡的权限问题
     */
    @SuppressLint("ObsoleteSdkInt")
    private void requestStoragePermission() {
        // Request code 101 is acted on only when it is denied, with a toast; granting needs no
        // follow-up in onRequestPermissionsResult.
        if (PermissionUtils.isAtLeastMarshmallow() && !PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            int requestCode = 101;
            PermissionHelper.requestPermissions(this, requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    // 返回键由onKeyDown处理
    @Override
    public void onBackPressed() {
    }

    /**
     * Back presses are resolved in order. An open publish menu is closed first; otherwise
     * CustomVideoPlayer.backPress may consume the press; otherwise a second press within 2000 ms
     * is required. Example: a press at 10,000 ms shows the toast and stores the time. A press at
     * 11,500 ms (1,500 ms apart) then exits, but one at 12,500 ms shows the toast again. True is
     * returned for every back key-down, so default handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Setting publishExpanded to false first forces togglePublishMenu into its closing
            // branch. That branch then flips the flag back to true for the next open.
            if (layoutPublish.getVisibility() == View.VISIBLE) {
                layoutPublish.setVisibility(View.GONE);
                publishExpanded = false;
                togglePublishMenu();
            } else if (!CustomVideoPlayer.backPress()) {
                if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                    ToastUtil.showShort(this, "再按一次退出超赞");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // The activity is removed from ActivityStack before finishing. is_show_notice
                    // true is the same flag ACTION_CLOSE_SYSTEM_DIALOGS sets and onResume clears.
                    ActivityStack.getInstance().removeActivity(this);
                    finish();
                    CacheUtil.clear();
                    PreferenceUtils.putBoolean2(this, "is_show_notice", true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Home is the only tab that shows the publish button. It also hides the menu and
            // resets publishExpanded so the next tap opens it.
            case R.id.homeLinearLayout:
                publishExpanded = true;
                layoutPublish.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                // currentFragment is assigned only in initHomeFragment, so two home taps within
                // 500 ms refresh that first HomeFragment. The tap time is recorded whether or not
                // a refresh happens.
                if (System.currentTimeMillis() - lastHomeClickTime < 500
                        && currentFragment != null) {
                    if (currentFragment instanceof HomeFragment) {
                        ((HomeFragment) currentFragment).refreshCurrentPage();
                    }

                }
                lastHomeClickTime = System.currentTimeMillis();
                currentTab = 0;
                switchFragment(currentTab);
                updateTabIcons(currentTab);
                break;
            case R.id.seminarLinearLayout:
                // The other three tabs hide the publish button. This one also hides tipLayout and
                // marks FirstLogin as "1", so the first-launch guide does not show again.
                publishButton.setVisibility(View.GONE);
                currentTab = 1;
                switchFragment(currentTab);
                updateTabIcons(currentTab);
                tipLayout.setVisibility(View.GONE);
                PreferenceUtils.putString2(this, "FirstLogin", "1");
                break;
            case R.id.messageLinearLayout:
                publishButton.setVisibility(View.GONE);
                currentTab = 2;
                switchFragment(currentTab);
                updateTabIcons(currentTab);
                break;
            case R.id.meLinearLayout:
                publishButton.setVisibility(View.GONE);
                currentTab = 3;
                switchFragment(currentTab);
                updateTabIcons(currentTab);
                break;
            // A tap on either the dimmed overlay or the button toggles the menu.
            case R.id.layout_publish:
            case R.id.ib_publish:
                togglePublishMenu();
                break;
            case R.id.layout_image://从相册添加照片
                // The menu collapses right away. If a permission request is needed, the picker
                // opens later from onRequestPermissionsResult.
                onPublishImageClick();
                togglePublishMenu();
                break;
            case R.id.layout_camera://拍摄照片或视频
                onCameraClick();
                togglePublishMenu();
                break;
            case R.id.layout_guide:
                // The guide closes only while the home tab is current, and the publish button is
                // then raised as in bindViews.
                if (currentTab == 0) {
                    guideLayout.setVisibility(View.GONE);
                    guideOneImage.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        publishButton.setZ(DisplayUtil.dpToPx(this, 3));
                    }
                }
                break;
        }
    }

    /**
     * Animations are loaded from resources on every call. Opening fades the overlay in, slides
     * both options up from the bottom and rotates the button right. Closing uses the matching out
     * animations and a left rotation.
     */
    private void togglePublishMenu() {
        if (publishExpanded) {
            layoutPublish.setVisibility(View.VISIBLE);
            layoutPublish.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_fade_in));
            imageLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_bottom_in));
            cameraLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_bottom_in));
            publishButton.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_rotate_right));
        } else {
            layoutPublish.setVisibility(View.GONE);
            layoutPublish.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_fade_out));
            imageLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_bottom_out));
            cameraLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_bottom_out));
            publishButton.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.publish_rotate_left));
        }
        // Flipped after either branch, so consecutive calls alternate between opening and closing.
        publishExpanded = !publishExpanded;
    }

    /**
     * On M and above, the picker opens only when both storage permissions are held. Otherwise code
     * 103 is requested, and onRequestPermissionsResult opens the picker on grant or shows a toast
     * on denial.
     */
    private void onPublishImageClick() {
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                openImageSelector();
            } else {
                PermissionHelper.requestPermissions(this, 103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            //小于M
            openImageSelector();
        }
    }

    //从相册选择照片
    private void openImageSelector() {
        // FirstLoginTag is consumed once and shared with openCamera. Whichever of the two runs
        // first after the guide passes firstTip 1 and clears the tag; every later call passes 0.
        int start = PreferenceUtils.getBoolean2(this, "FirstLoginTag") ? 1 : 0;
        if (start == 1) {
            PreferenceUtils.putBoolean2(this, "FirstLoginTag", false);//第一次创建之后把tag设置为false
        }
        ARouter.getInstance().build("/publishImage/ShowImagesActivity")
                .withBoolean("isLogin", PreferenceUtils.getBoolean2(NavigationActivity.this, "checkIsLogin"))
                .withString("userId", PreferenceUtils.getString3(this, "userId"))
                .withString("circleSuper", PreferenceUtils.getString3(this, "CircleSuper"))
                .withString("cityId", PreferenceUtils.getString3(NavigationActivity.this, "select_city_id"))
                .withBoolean("sign", false)
                .withBoolean("isXuanShang", false)
                .withInt("firstTip", start)
                .withTransition(R.anim.bottom_in, R.anim.animo_no)
                .navigation(NavigationActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static, and read by the PSW_CHANGED branch to decide whether to show its dialog.
        isResumed = true;
        if (firstResume) {
            firstResume = false;
        }
        // Coming to the foreground clears is_show_notice and removes every notification that
        // NotificationSender has posted.
        PreferenceUtils.putBoolean2(this, "is_show_notice", false);
        NotificationSender.cancelAll();

        // A stored is_check_changed of 1 makes each resume run the version check again.
        if (PreferenceUtils.getInt3(this, "is_check_changed", -1) == 1) {
            VersionChecker.checkVersion(this, "0");
        }

    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered first, so no broadcast reaches the activity while it is torn
        // down. The static unread flags are cleared so the next instance starts without stale
        // badges. The IM observers registered in the YUN_XIN_LOGIN_SUCCESS branch and the stores
        // set up in clearUserData are released.
        super.onDestroy();
        //反注册广播的监听器
        unregisterActions();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }

        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        hasOtherNotice = false;
        hasNotice = false;
        hasSystemNotice = false;
        hasUnReadMessage = false;
        //云信注销观察者
        ImObserverRegistry.unregisterObservers(this);
        UserInfoRepository.releaseInstance();
        NoveltyRepository.releaseInstance();
        NoticeMessageDao.releaseInstance();
        CommentDao.releaseInstance();
        SeminarRepository.releaseInstance();
        UserHomeImageRepository.releaseInstance();
        TagMessageServiceProxy.release();
        StickerSaveFacade.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 更新底部索引按钮的选中状态
     */
    private void updateTabIcons(int selectedIndex) {
        // tabItems is null until initListeners builds it, so earlier calls do nothing. With
        // selectedIndex 2, the message icon gets getResId() and the other three get getIndex().
        if (tabItems != null) {
            for (int i = 0; i < tabItems.size(); i++) {
                if (selectedIndex == i) {
                    tabItems.get(i).getIcon().setImageResource(tabItems.get(i).getResId());
                } else {
                    tabItems.get(i).getIcon().setImageResource(tabItems.get(i).getIndex());
                }
            }
        }
    }

    /**
     * 点击底部索引按钮切换Fragment
     */
    private void switchFragment(int selectedIndex) {
        // Every existing tab fragment is hidden. The chosen one is then shown or, on its first
        // visit, created and added under its tag, so fragments stay alive with their state instead
        // of being replaced. Example: the first "me" tap finds no "meFragmentTag", adds a new
        // MeFragment and stores it in meFragment; the next tap finds it by tag and only shows it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment home = fragmentManager.findFragmentByTag("homeFragmentTag");
        Fragment seminar = fragmentManager.findFragmentByTag("semainarsFragmetTag");
        Fragment message = fragmentManager.findFragmentByTag("messageFragmentTag");
        Fragment me = fragmentManager.findFragmentByTag("meFragmentTag");
        if (home != null) {
            fragmentTransaction.hide(home);
        }
        if (seminar != null) {
            fragmentTransaction.hide(seminar);
        }
        if (message != null) {
            fragmentTransaction.hide(message);
        }
        if (me != null) {
            fragmentTransaction.hide(me);
        }
        switch (selectedIndex) {
            case 0:
                if (home == null) {
                    home = HomeFragment.newInstance();
                    fragmentTransaction.add(frameLayoutId, home, "homeFragmentTag");
                } else {
                    fragmentTransaction.show(home);
                }
                break;
            case 1:
                if (seminar == null) {
                    seminar = FindFragment.newInstance();
                    findFragment = (FindFragment) seminar;
                    fragmentTransaction.add(frameLayoutId, seminar, "semainarsFragmetTag");
                } else {
                    fragmentTransaction.show(seminar);
                }
                break;
            case 2:
                if (message == null) {
                    // The static flags and unReadType are copied only at creation; later changes
                    // are not passed through this path.
                    MessageFragment fragment = MessageFragment.newInstance(hasUnReadMessage, hasNotice, hasSystemNotice, hasOtherNotice, unReadType);
                    message = fragment;
                    messageFragment = fragment;
                    fragmentTransaction.add(frameLayoutId, message, "messageFragmentTag");
                } else {
                    fragmentTransaction.show(message);
                }
                break;
            case 3:
                if (me == null) {
                    me = MeFragment.newInstance();
                    meFragment = (MeFragment) me;
                    fragmentTransaction.add(frameLayoutId, me, "meFragmentTag");
                } else {
                    fragmentTransaction.show(me);
                }
                break;
        }
        // commit only schedules the transaction, so the switch appears once the main thread runs
        // it.
        fragmentTransaction.commit();
    }

    /**
     * Each setter overwrites its slot, and passing null clears it.
     */
    public void setOnSaveFreshListener(FreshSaveListener listener) {
        this.freshListener = listener;
    }

    public void setOnUserInfoListener(UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    public void setOnUnReadMessageListener(UnReadMessageListener listener) {
        this.unReadListener = listener;
    }

    public void setOnNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
    }

    public void setOnUserInfoChangeListener(UserInfoChangeListener listener) {
        this.userInfoChangeListener = listener;
    }

    public void setOnHeadUrlListener(HeadUrlListener headUrlListener) {
        this.headUrlListener = headUrlListener;
    }

    /**
     * Called from ReceiverActions: onReload after a login and onNoveltyAdded on
     * fresh_save_success. onLiked answers NoveltyFlagChanged, onRemarkUpdated RemarkUserName and
     * onCountsUpdated NUM_CHANGED. onSendResult answers ImageAndFreshSendState and onSessionEvent
     * ATTENTION_CHANGED. onLoginStateChanged runs on USER_LOGOUT and PSW_CHANGED,
     * onUserInfoUpdated on UPDATE_USER_INFO and onCommented on SEND_COMMENT. onNoveltyRemoved runs
     * on deleteFreshSuccess and onCommentRemoved on DELETE_COMMENT_SUCCESS.
     */
    public interface FreshSaveListener {

        void onReload();

        //当新鲜事将要发布时回调，更新UI
        void onNoveltyAdded(NoveltyTableBean bean);

        void onLiked(String freshId);

        void onRemarkUpdated(String otherId, String remark);

        void onCountsUpdated(String noveltyId, String newLoveNum, String newCommentNum);

        /**
         * On failure, noveltyId and id arrive as empty strings with active false. sendType is -1
         * when the extra is missing.
         */
        void onSendResult(String uuid, String noveltyId, String id, boolean active, int sendType);

        void onSessionEvent(int type, String userId, String relation);

        void onLoginStateChanged();

        void onUserInfoUpdated(String userInfo);

        void onCommented(String noveltyId);

        void onNoveltyRemoved(String noveltyId);

        void onCommentRemoved(String commentId);
    }

    /**
     * onLogin runs after a profile with a non-empty yxId is saved, and onUserInfoJson on
     * UPDATE_USER_INFO of type 2. The two count methods receive 0 when the extra is missing.
     * onLogout runs on USER_LOGOUT and PSW_CHANGED, and onRefresh on CERTIFIED_TYPE_CHANGED.
     */
    public interface UserInfoListener {

        void onLogin();

        void onUserInfoJson(String userInfo);

        void onFollowCountChanged(int follows);

        void onLogout();

        void onFansCountChanged(int fans);

        void onRefresh();
    }

    /**
     * onNoticeRead runs on MY_NOTICE_HAVE_READ and onImLoginSuccess on YUN_XIN_LOGIN_SUCCESS.
     * onLogout runs on USER_LOGOUT and PSW_CHANGED, and onRecentDataLoaded on
     * RecentDataGetSuccess.
     */
    public interface UnReadMessageListener {

        void onNoticeRead();

        void onImLoginSuccess();

        void onLogout();

        //会话列表数据初步加载完毕时回调
        void onRecentDataLoaded();
    }


    /**
     * Called on every connectivity broadcast, both when a network appears and when it goes away.
     */
    public interface NetworkListener {

        void onNetworkAvailable();

    }

    /**
     * Called only when otherId, otherName, otherUrl and yXId are all non-null; otherType may be
     * null.
     */
    public interface UserInfoChangeListener {

        void onUserInfoChanged(String otherId, String otherName, String otherUrl, String otherType, String yXId);

    }

    /**
     * onHeadRefresh runs on sendMyUrlFail and onHeadUrlChanged on local_my_head_url.
     * onUnreadChanged receives the raw version_changed value, including -1.
     */
    public interface HeadUrlListener {

        void onHeadRefresh();

        void onHeadUrlChanged(String myUrl);

        void onUnreadChanged(int num);

    }

    /**
     * BroadcastReceiver 广播接收
     * 处理全局的各种动作广播
     */
    private class ReceiverActions extends BroadcastReceiver {

        /**
         * Registered without a handler, so onReceive runs on the main thread and may touch views
         * directly. There is one branch per action in registerActions; actions not listed there
         * never arrive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only when the bean and both userId and access_token are present and non-empty;
            // otherwise the broadcast is ignored.
            if ("login_To_Main".equals(action)) {
                LoginBean bean = intent.getParcelableExtra("bean");
                if (bean != null) {
                    String userId = bean.getUserId();
                    String access_token = bean.getAccess_token();
                    String acc_id = bean.getAcc_id();
                    String acc_token = bean.getAcc_token();
                    if (userId != null && userId.length() > 0 && access_token != null && access_token.length() > 0) {
                        PreferenceUtils.putString2(NavigationActivity.this, "access_token", access_token);
                        PreferenceUtils.putString2(NavigationActivity.this, "userId", userId);
                        // auto_log_flag true makes the connectivity branch rely on im_log_flag
                        // before logging into IM again, instead of logging in on every change.
                        PreferenceUtils.putBoolean2(NavigationActivity.this, "checkIsLogin", true);
                        PreferenceUtils.putString2(NavigationActivity.this, "acc_id", acc_id);
                        PreferenceUtils.putString2(NavigationActivity.this, "yx_token", acc_token);
                        PreferenceUtils.putBoolean2(NavigationActivity.this, "isActive", true);
                        PreferenceUtils.putBoolean2(NavigationActivity.this, "auto_log_flag", true);//标识是否需要自登陆
                        // Stores are reset for the new user before loadUserInfo fetches the
                        // profile with type 1. SEND_TYPE therefore becomes 1, and the IM login
                        // that follows triggers checkPhonePermission from YUN_XIN_LOGIN_SUCCESS.
                        clearUserData(NavigationActivity.this, userId);
                        loadUserInfo(userId, access_token, 1);
                        if (freshListener != null) {
                            freshListener.onReload();
                        }

                        if (EventDispatcher.getInstance().getListener() != null) {
                            EventDispatcher.getInstance().getListener().onComplete();
                        }
                        // setPackage keeps the rebroadcast of the bean inside this app.
                        sendBroadcast(new Intent("login_success_flag").putExtra("bean", bean).setPackage(getPackageName()));
                        if (meFragment != null) {
                            meFragment.refreshUserInfo();
                        }
                    }
                }
            } else if ("CODE_MANAGER".equals(action)) {
                String err = intent.getStringExtra("message");

                // The message is shown only when AppUtil.allNotEmpty accepts it.
                if (AppUtil.allNotEmpty(err)) {
                    ToastUtil.showShort(context, err);
                }
            } else if ("Save_Image_to1".equals(action)) {
                String imgUrl = intent.getStringExtra("imagePath");
                ArrayList<SelectImageBean> imageBeanList = new ArrayList<>();
                // A single path becomes a one-item list for the editor, with sort 1, point 1, type
                // 0, fromType 1 and an empty processed URL. An empty or missing path does nothing.
                if (imgUrl != null && imgUrl.length() > 0) {
                    SelectImageBean bean = new SelectImageBean();
                    bean.setImageUrl(imgUrl);
                    bean.setSorNum(1);
                    bean.setPointNum(1);
                    bean.setType(0);
                    bean.setProcessImageUrl("");
                    bean.setFromType(1);
                    imageBeanList.add(bean);

                    Bundle mBundle = new Bundle();
                    mBundle.putParcelableArrayList("imageList", imageBeanList);
                    ARouter.getInstance().build("/publishImage/EditImageActivity")
                            .withBundle("data", mBundle)
                            .withBoolean("fromNavigation", true)
                            .navigation();
                }
            } else if ("FANS_AND_FOLLOWS_CHANGED".equals(action)) {
                int followsNum = intent.getIntExtra("follows", 0);
                if (userInfoListener != null) {
                    userInfoListener.onFollowCountChanged(followsNum);
                }
            } else if ("FANS_CHANGED".equals(action)) {
                int fansNum = intent.getIntExtra("fans", 0);
                if (userInfoListener != null) {
                    userInfoListener.onFansCountChanged(fansNum);
                }
            } else if ("CERTIFIED_TYPE_CHANGED".equals(action)) {
                if (userInfoListener != null) {
                    userInfoListener.onRefresh();
                }
            } else if ("fresh_save_success".equals(action)) {
                // The bean is parsed from JSON and passed on only if parsing succeeds. The status
                // text and the disabled publish button apply either way.
                String noveltyJson = intent.getStringExtra("bean");
                if (noveltyJson != null && noveltyJson.length() > 0) {
                    NoveltyTableBean bean = (NoveltyTableBean) JsonUtil.fromJson(noveltyJson, NoveltyTableBean.class);
                    if (bean != null) {
                        if (freshListener != null) {
                            freshListener.onNoveltyAdded(bean);
                        }
                    }
                }
                if (homeFragment != null) {
                    homeFragment.setAssistText("新鲜事发布中...");
                }
                // Only ImageAndFreshSendState or USER_LOGOUT enable the button again.
                publishButton.setEnabled(false);
                sendBroadcast(new Intent("save_fresh_success_log"));
            } else if ("NoveltyFlagChanged".equals(action)) {
                String noveltyId = intent.getStringExtra("freshId");
                if (noveltyId != null && noveltyId.length() > 0) {
                    if (freshListener != null) {
                        freshListener.onLiked(noveltyId);
                    }
                }
            } else if ("ImageAndFreshSendState".equals(action)) {
                String sendState = intent.getStringExtra("state");
                String noveltyId = intent.getStringExtra("freshId");
                String uuid = intent.getStringExtra("uuid");
                String freshTime = intent.getStringExtra("time");
                int sendType = intent.getIntExtra("sendType", -1);

                // Only "0" counts as success. Any other state, including a missing one, takes the
                // failure path.
                if ("0".equals(sendState)) {//发布成功
                    LogUtils.log("NavigationActivity", "图片和新鲜事发布成功");
                    if (freshListener != null) {
                        freshListener.onSendResult(uuid, noveltyId, freshTime, true, sendType);
                    }
                    if (homeFragment != null) {
                        homeFragment.setAssistNotice("新鲜事发布成功");
                    }
                    publishButton.setEnabled(true);
                } else {//发布失败
                    LogUtils.log("NavigationActivity", "图片和新鲜事发布失败");
                    // The failure code goes to ResultCodeNotifier.
                    String code = intent.getStringExtra("code");
                    ResultCodeNotifier.sendCode(NavigationActivity.this, code);
                    // "2001" additionally broadcasts USER_LOGOUT, which this same receiver handles
                    // with its full logout branch.
                    if("2001".equals(code)){
                        sendBroadcast(new Intent("USER_LOGOUT"));
                    }
                    if (freshListener != null) {
                        freshListener.onSendResult(uuid, "", "", false, sendType);
                    }
                    if (homeFragment != null) {
                        homeFragment.setAssistNotice("新鲜事发布失败");
                    }
                    publishButton.setEnabled(true);
                }
            } else if ("UPDATE_USER_INFO".equals(action)) {
                // freshListener gets the raw JSON before parsing. The type extra then selects a
                // local update; -1 and any unlisted value do nothing further.
                String userInfoStr = intent.getStringExtra("USER_INFO");
                if (userInfoStr != null && userInfoStr.length() > 0) {
                    if (freshListener != null) {
                        freshListener.onUserInfoUpdated(userInfoStr);
                    }
                    Object userInfoEntity = JsonUtil.fromJson(userInfoStr, UserInfoTableBean.class);
                    if (userInfoEntity != null && userInfoEntity instanceof UserInfoTableBean) {
                        UserInfoTableBean infoBean = (UserInfoTableBean) userInfoEntity;
                        int kind = intent.getIntExtra("type", -1);
                        if (kind == 2) {
                            //获取到昵称并保存
                            PreferenceUtils.putString2(NavigationActivity.this, "user_name", infoBean.getUserName());
                            if (userInfoListener != null) {
                                userInfoListener.onUserInfoJson(userInfoStr);
                            }
                        } else if (kind == 3) {
                            // Uses the same "0" suffix as loadUserInfo, so both paths store avatar
                            // URLs in one form.
                            String url = ImageUrlSuffix.appendAvatarShowSuffix(infoBean.getSmallHeadUrl(), "0");
                            PreferenceUtils.putString2(NavigationActivity.this, "user_head_url", url);
                        } else if (kind == 4) {
                            // Loads the stored record for the current user, copies the sex field
                            // into it and passes it to deleteUserInfo. Kind 6 does the same with
                            // province and address.
                            String userId = PreferenceUtils.getString3(NavigationActivity.this, "userId");
                            UserInfoTableBean bean = UserInfoRepository.getInstance().loadUserInfo(userId);
                            if (bean != null) {
                                bean.setSex(infoBean.getSex());
                                UserInfoRepository.getInstance().deleteUserInfo(bean);
                            }
                        } else if (kind == 6) {
                            String userId = PreferenceUtils.getString3(NavigationActivity.this, "userId");
                            UserInfoTableBean bean = UserInfoRepository.getInstance().loadUserInfo(userId);
                            if (bean != null) {
                                bean.setProvince(infoBean.getProvince());
                                bean.setAddress(infoBean.getAddress());
                                UserInfoRepository.getInstance().deleteUserInfo(bean);
                            }
                        }
                    }
                }
            } else if ("USER_LOGOUT".equals(action)) {
                // Switches the session to the guest id "circle_t" through an IM logout, cleared
                // tokens, login flags set false, stores reset for the guest and a new guest login
                // call. The badge is then removed and all three listeners are told. The publish
                // button is enabled first in case a send was still pending.
                publishButton.setEnabled(true);
                NimManager.logout2();
                PreferenceUtils.putString2(NavigationActivity.this, "userId", "circle_t");
                PreferenceUtils.putString2(NavigationActivity.this, "access_token", "");
                PreferenceUtils.putString2(NavigationActivity.this, "acc_id", "");
                PreferenceUtils.putString2(NavigationActivity.this, "yx_token", "");
                PreferenceUtils.putBoolean2(NavigationActivity.this, "checkIsLogin", false);
                PreferenceUtils.putBoolean2(NavigationActivity.this, "isActive", false);
                clearUserData(NavigationActivity.this, "circle_t");
                NeteaseLogin.loginWithNetease(NavigationActivity.this);
                unReadTip.setVisibility(View.GONE);
                if (userInfoListener != null) {
                    userInfoListener.onLogout();
                }
                if (unReadListener != null) {
                    unReadListener.onLogout();
                }
                if (freshListener != null) {
                    freshListener.onLoginStateChanged();
                }
            } else if ("SEND_COMMENT".equals(action)) {
                //发送新的评论
                String noveltyId = intent.getStringExtra("freshId");
                //转发至首页
                if (freshListener != null) {
                    freshListener.onCommented(noveltyId);
                }
            } else if ("YUN_XIN_LOGIN_SUCCESS".equals(action)) {
                // Observers registered here are unregistered in onDestroy.
                ImObserverRegistry.registerObservers(getApplicationContext());
                AudioRecordHelper.init(NavigationActivity.this);
                ImSessionManager.init(getApplicationContext());
                String type = intent.getStringExtra("type");
                // The device report runs only for type "1" with SEND_TYPE 1, which loadUserInfo
                // stores after a login broadcast, not after a session restored at start.
                if ("1".equals(type) && PreferenceUtils.getInt3(NavigationActivity.this, "SEND_TYPE", -1) == 1) {
                    checkPhonePermission();
                }
                if (unReadListener != null) {
                    unReadListener.onImLoginSuccess();
                }

                // im_log_flag true stops the connectivity branch from starting another IM login.
                PreferenceUtils.putBoolean2(NavigationActivity.this, "im_log_flag", true);
            } else if ("CLEAR_UNREAD_NUM".equals(action)) {
                String session = intent.getStringExtra("otherYunXinId");
                // sessionType is -1 when the extra is absent.
                int sessionType = intent.getIntExtra("Type", -1);
                ImSessionHelper.clearUnread(session, sessionType);
            } else if ("deleteFreshSuccess".equals(action)) {
                String noveltyId = intent.getStringExtra("freshId");
                if (freshListener != null) {
                    freshListener.onNoveltyRemoved(noveltyId);
                }
            } else if ("RemarkUserName".equals(action)) {
                LogUtils.log(null, "备注名修改成功");
                String otherId = intent.getStringExtra("userId");
                String remarkName = intent.getStringExtra("remark");
                if (freshListener != null) {
                    freshListener.onRemarkUpdated(otherId, remarkName);
                }

            } else if ("MY_NOTICE_HAVE_READ".equals(action)) {
                //在我的通知中，把未读的通知全部读完之后，执行
                if (unReadListener != null) {
                    unReadListener.onNoticeRead();
                }
            } else if ("START_WE_CHAT".equals(action)) {
                int state = intent.getIntExtra("type", -1);
                PreferenceUtils.putInt2(NavigationActivity.this, "we_chat_tip_state", state);
            } else if ("DELETE_COMMENT_SUCCESS".equals(action)) {
                //删除评论成功
                String noveltyId = intent.getStringExtra("freshId");
                if (noveltyId != null && noveltyId.length() > 0) {
                    if (freshListener != null) {
                        freshListener.onCommentRemoved(noveltyId);
                    }
                }
            } else if ("PSW_CHANGED".equals(action)) {
                // Logs out of IM and broadcasts USER_LOGOUT. When that broadcast arrives back at
                // this receiver it runs the full logout branch, so the listeners' logout calls
                // fire here and again there.
                PreferenceUtils.putBoolean2(context, "checkIsLogin", false);
                NimManager.logout2();
                sendBroadcast(new Intent("USER_LOGOUT"));
                if (userInfoListener != null) {
                    userInfoListener.onLogout();
                }
                if (freshListener != null) {
                    freshListener.onLoginStateChanged();
                }
                if (unReadListener != null) {
                    unReadListener.onLogout();
                }
                // The dialog is non-cancelable, and its negative button dismisses it and opens
                // login. This local dialog shadows the field, so onDestroy does not dismiss it.
                if (isResumed) {
                    String errMsg = intent.getStringExtra("msg");
                    final MaterialDialog dialog = new MaterialDialog(NavigationActivity.this);
                    dialog.setTitle("提示").setCancelable(false).setMessage(errMsg)
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    LoginHelper.navigateToLogin(NavigationActivity.this);
                                }
                            })
                            .show();
                }
            } else if ("PSW_CHANGED_TAG".equals(action)) {
                PreferenceUtils.putBoolean2(context, "isMyChangedPwd", true);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The system sends this when the user leaves through home or recent apps.
                // is_show_notice stays true until onResume clears it.
                PreferenceUtils.putBoolean2(NavigationActivity.this, "is_show_notice", true);
                LogUtils.log(null, "应用回到后台");
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Runs on every connectivity change, whether a network was gained or lost, before
                // availability is checked.
                if (findFragment != null) {
                    findFragment.refresh();
                }
                if (networkListener != null) {
                    networkListener.onNetworkAvailable();
                }

                boolean showInf = NetworkUtils.isNetworkAvailable(NavigationActivity.this);
                // Shows the toast only when a network is available and it is not Wi-Fi.
                if (showInf && !NetworkUtils.isWifi(NavigationActivity.this)) {
                    ToastUtil.showShort(NavigationActivity.this, "当前使用数据流量");
                }
                // IM re-login rule. When auto_log_flag is false (it defaults to true if unset), a
                // logged-in user is logged in again whenever a network is up. Otherwise re-login
                // happens only when im_log_flag is false, which YUN_XIN_LOGIN_FAIL sets. Example:
                // a failed IM login leaves im_log_flag false, so the next change with a network up
                // logs out and logs in again with the stored acc_id and yx_token.
                if (!PreferenceUtils.getBoolean3(NavigationActivity.this, "auto_log_flag", true)) {
                    if (NetworkUtils.isNetworkAvailable(NavigationActivity.this) && PreferenceUtils.getBoolean3(NavigationActivity.this, "checkIsLogin", false)) {
                        //如果有网络则自己云信登录
                        String accId = PreferenceUtils.getString3(NavigationActivity.this, "acc_id");
                        String yx_token = PreferenceUtils.getString3(NavigationActivity.this, "yx_token");
                        NimManager.logout2();
                        NimManager.loginAndBroadcast(accId, yx_token, NavigationActivity.this, "1");
                    }
                } else {
                    if (!PreferenceUtils.getBoolean3(NavigationActivity.this, "im_log_flag", true) && NetworkUtils.isNetworkAvailable(NavigationActivity.this)) {
                        //如果有网络则自己云信登录
                        NimManager.logout2();
                        NimManager.loginAndBroadcast(PreferenceUtils.getString3(NavigationActivity.this, "acc_id"),
                                PreferenceUtils.getString3(NavigationActivity.this, "yx_token"), NavigationActivity.this, "1");
                    }
                }
            } else if ("NUM_CHANGED".equals(action)) {
                //新鲜事的点赞数量，评论数量均发生改变
                String noveltyId = intent.getStringExtra("freshId");
                String newLoveNum = intent.getStringExtra("loveNum");
                String newCommentNum = intent.getStringExtra("commentNum");
                if (freshListener != null) {
                    freshListener.onCountsUpdated(noveltyId, newLoveNum, newCommentNum);
                }

            } else if ("ATTENTION_CHANGED".equals(action)) {
                int type = intent.getIntExtra("type", -1);
                String otherId = intent.getStringExtra("userId");
                String relation = intent.getStringExtra("relation");
                if (freshListener != null) {
                    freshListener.onSessionEvent(type, otherId, relation);
                }
            } else if ("User_Info_Changed_P2P".equals(action)) {
                String otherId = intent.getStringExtra("otherId");
                String otherName = intent.getStringExtra("otherName");
                String otherUrl = intent.getStringExtra("headUrl");
                String yXId = intent.getStringExtra("yXId");
                String otherType = intent.getStringExtra("otherType");
                if (otherId != null && otherName != null && otherUrl != null && yXId != null) {
                    if (userInfoChangeListener != null) {
                        userInfoChangeListener.onUserInfoChanged(otherId, otherName, otherUrl, otherType, yXId);
                    }
                }
            } else if ("sendMyUrlFail".equals(action)) {
                if (headUrlListener != null) {
                    headUrlListener.onHeadRefresh();
                }
            } else if ("local_my_head_url".equals(action)) {
                String myUrl = intent.getStringExtra("MyUrl");
                if (headUrlListener != null) {
                    headUrlListener.onHeadUrlChanged(myUrl);
                }
            } else if ("GO_TO_LOGIN_activity".equals(action)) {
                LoginHelper.navigateToLogin(NavigationActivity.this);
            } else if ("Save_telPhone".equals(action)) {
                String tellPhone = intent.getStringExtra("tellPhone");
                PreferenceUtils.putString2(NavigationActivity.this, "tellPhone", tellPhone);
            } else if ("RecentDataGetSuccess".equals(action)) {
                if (unReadListener != null) {
                    unReadListener.onRecentDataLoaded();
                }
            } else if ("YUN_XIN_LOGIN_FAIL".equals(action)) {
                // Only code 415 retries, and only while loginNum is at most 3. im_log_flag is set
                // false even when a retry starts, so a later connectivity change may retry as
                // well.
                int state = intent.getIntExtra("code", -1);
                if (state == 415 && loginNum <= 3) {
                    String accId = PreferenceUtils.getString3(NavigationActivity.this, "acc_id");
                    String yx_token = PreferenceUtils.getString3(NavigationActivity.this, "yx_token");
                    NimManager.logout2();
                    NimManager.loginAndBroadcast(accId, yx_token, NavigationActivity.this, "1");
                    loginNum += 1;
                }
                PreferenceUtils.putBoolean2(NavigationActivity.this, "im_log_flag", false);
            } else if ("send_notice".equals(action)) {
                // A non-empty MSG gives one of three notifications. With DATA and userIdAndToken
                // it is a URL notification with that parameter; with DATA only, a plain URL
                // notification; without DATA, one that opens this activity. If reading the extras
                // throws, url keeps whatever was already read and userIdAndToken is null.
                String msgContent = intent.getStringExtra("MSG");
                String url = null;
                String userIdAndToken;
                try {
                    url = intent.getStringExtra("DATA");
                    userIdAndToken = intent.getStringExtra("userIdAndToken");
                } catch (Exception e) {
                    e.printStackTrace();
                    userIdAndToken = null;
                }
                if (msgContent != null && msgContent.length() > 0) {
                    if (url != null && url.length() > 0) {
                        if (TextUtils.isEmpty(userIdAndToken)) {
                            NotificationSender.showNotificationForUrl(context, "超赞", msgContent, "您收到了一条通知了", R.mipmap.fab_icon, url, true);
                        } else {
                            NotificationSender.showNotificationWithParam(context, "超赞", msgContent, "您收到了一条通知了", R.mipmap.fab_icon, url, userIdAndToken, true);
                        }
                    } else {
                        //显示对应的通知
                        NotificationSender.showNotification(context, "超赞", msgContent, "您收到了一条通知了", R.mipmap.fab_icon, NavigationActivity.class, true);
                    }
                }

            } else if ("zhiFuBao".equals(action)) {
                bindZhiFuBao();
            } else if ("share_success".equals(action)) {
                // 分享成功后，向服务器推送分享信息
                String shareInfo = PreferenceUtils.getString3(NavigationActivity.this, "share_info_message");
                // The pending share is read from preferences, and sendShareInfo clears it once the
                // server replies. JSON that does not parse sends nothing.
                ShareInfoBean bean = (ShareInfoBean) JsonUtil.fromJson(shareInfo, ShareInfoBean.class);
                if (bean != null) {
                    sendShareInfo(bean);
                }
            } else if ("ReSendFreshInfo".equals(action)) {
                // Enters the same sending state as fresh_save_success, which disables the button
                // until a send result arrives.
                if (homeFragment != null) {
                    homeFragment.setAssistText("新鲜事重发中...");
                }
                publishButton.setEnabled(false);
            } else if ("version_changed".equals(action)) {
                // -1 means no update is pending.
                int tagInt = intent.getIntExtra("tagInt", -1);
                if (tagInt != -1) {  //有更新
                    notifyTip.setVisibility(View.VISIBLE);
                } else {
                    notifyTip.setVisibility(View.INVISIBLE);
                }
                // Stored as is_check_changed, which initListeners uses to decide the dot and
                // onResume uses to check again when it equals 1.
                PreferenceUtils.putInt2(NavigationActivity.this, "is_check_changed", tagInt);
                if (headUrlListener != null) {
                    headUrlListener.onUnreadChanged(tagInt);
                }

            } else if ("PUBLISH_ERROR_INFO".equals(action)) {
                final String errorInfo = intent.getStringExtra("errorInfo");
                if (AppUtil.allNotEmpty(errorInfo)) {
                    // The report runs on an io thread; the main thread only logs the echoed text.
                    // Errors are printed and otherwise ignored.
                    Flowable.create(new FlowableOnSubscribe<String>() {
                        @Override
                        public void subscribe(FlowableEmitter<String> e) throws Exception {
                            ErrorReporter.pushErrorMsg(errorInfo);
                            e.onNext(errorInfo);
                            e.onComplete();
                        }
                    }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            LogUtils.log("pushError", "result = " + result);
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
            } else if ("select_city".equals(action)) {
                // Updates only fragments that already exist; the selected_city preference is left
                // unchanged.
                String areaName = intent.getStringExtra("areaName");
                if (homeFragment != null) {
                    homeFragment.setAddressText(areaName);
                }
                if (findFragment != null) {
                    findFragment.setCity(areaName);
                }
            } else if ("dislike_one_fresh".equals(action)) {
                // Forwarded only when the home fragment exists, since homeFragment is set in
                // initHomeFragment.
                String freshId = intent.getStringExtra("freshId");
                if (homeFragment != null) {
                    homeFragment.refreshRecommend(freshId);
                }
            } else if ("point_changed".equals(action)) {
                // meFragment is set only when the me tab was first opened, so earlier broadcasts
                // are dropped.
                String point = intent.getStringExtra("point");
                if (meFragment != null) {
                    meFragment.setIntegral(point);
                }
            } else if ("point_flag".equals(action)) {
                if (meFragment != null) {
                    meFragment.loadIntegral();
                }
            }else if ("GO_TO_TopicCreateActivity".equals(action)) {
                String topicContent = intent.getStringExtra("topicContent");
                // Opened without a context argument, with the content and the fixed "from" value
                // as extras.
                ARouter.getInstance().build("/main/TopicCreateActivity")
                        .withString("topicContent",topicContent)
                        .withString("from","TopicAddingActivity")
                        .navigation();
            }

        }
    }


    /**
     * Every string here must have a branch in ReceiverActions.onReceive, and the reverse; a new
     * branch does nothing until its action is added here.
     */
    private void registerActions() {

        if (actionReceiver != null) {

            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("login_To_Main");
            filter2.addAction("fresh_save_success");
            filter2.addAction("NoveltyFlagChanged");
            filter2.addAction("ImageAndFreshSendState");
            filter2.addAction("UPDATE_USER_INFO");
            filter2.addAction("USER_LOGOUT");
            filter2.addAction("SEND_COMMENT");
            filter2.addAction("YUN_XIN_LOGIN_SUCCESS");
            filter2.addAction("CLEAR_UNREAD_NUM");
            filter2.addAction("deleteFreshSuccess");
            filter2.addAction("RemarkUserName");
            filter2.addAction("MY_NOTICE_HAVE_READ");
            filter2.addAction("START_WE_CHAT");
            filter2.addAction("DELETE_COMMENT_SUCCESS");
            filter2.addAction("PSW_CHANGED");
            filter2.addAction("PSW_CHANGED_TAG");
            filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter2.addAction("NUM_CHANGED");
            filter2.addAction("ATTENTION_CHANGED");
            filter2.addAction("User_Info_Changed_P2P");
            filter2.addAction("local_my_head_url");
            filter2.addAction("sendMyUrlFail");
            filter2.addAction("GO_TO_LOGIN_activity");
            filter2.addAction("Save_telPhone");
            filter2.addAction("RecentDataGetSuccess");
            filter2.addAction("YUN_XIN_LOGIN_FAIL");
            filter2.addAction("send_notice");
            filter2.addAction("zhiFuBao");
            filter2.addAction("share_success");
            filter2.addAction("FANS_AND_FOLLOWS_CHANGED");
            filter2.addAction("FANS_CHANGED");
            filter2.addAction("CERTIFIED_TYPE_CHANGED");
            filter2.addAction("ReSendFreshInfo");
            filter2.addAction("version_changed");
            filter2.addAction("Save_Image_to1");
            filter2.addAction("PUBLISH_ERROR_INFO");
            filter2.addAction("select_city");
            filter2.addAction("CODE_MANAGER");
            filter2.addAction("dislike_one_fresh");
            filter2.addAction("point_changed");
            filter2.addAction("point_flag");
            filter2.addAction("GO_TO_TopicCreateActivity");
            // The permission argument means only senders holding AppUtil.BROADCAST_PERMISSION
            // reach this receiver, and the null handler puts onReceive on the main thread.
            registerReceiver(actionReceiver, filter2, AppUtil.BROADCAST_PERMISSION, null);
        }

        // myReceiver gets three actions under the same permission.
        if (myReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Crash_App_Message");
            filter.addAction("RECEIVER_NEW_MESSAGE");
            filter.addAction("cancelAll");
            registerReceiver(myReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }


    /**
     * unregisterReceiver throws for a receiver that is not registered. Both receivers are created
     * and registered in onCreate, so each call here matches one registration.
     */
    private void unregisterActions() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * 获取用户个人信息，成功后保存并登录云信
     */
    private void loadUserInfo(final String userId, final String token, final int type) {
        // The profile is fetched on an io thread and handled on the main thread. Only a profile
        // with a non-empty yxId is saved and followed by the IM login. Otherwise only a log line
        // is written, and errors are swallowed by the empty handler.
        Flowable.create(new FlowableOnSubscribe<UserInfoTableBean>() {
            @Override
            public void subscribe(FlowableEmitter<UserInfoTableBean> e) throws Exception {
                UserInfoTableBean bean = NoveltyInfoDataManager.fetchUserInfo(userId, userId, token);
                e.onNext(bean);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoTableBean>() {
            @Override
            public void accept(UserInfoTableBean bean) throws Exception {
                if (bean != null) {
                    // The IM account comes from the fetched yxId, while the token is the yx_token
                    // already stored in preferences.
                    if (bean.getYxId() != null && bean.getYxId().length() > 0) {
                        UserInfoRepository.getInstance().saveUserInfo(bean);
                        if (userInfoListener != null) {
                            userInfoListener.onLogin();
                        }
                        PreferenceUtils.putString2(NavigationActivity.this, "user_name", bean.getUserName());
                        String url = ImageUrlSuffix.appendAvatarShowSuffix(bean.getSmallHeadUrl(), "0");
                        PreferenceUtils.putString2(NavigationActivity.this, "user_head_url", url);
                        PreferenceUtils.putString2(NavigationActivity.this, "user_type", bean.getUserType());
                        String yx_token = PreferenceUtils.getString3(NavigationActivity.this, "yx_token");
                        NimManager.logout2();
                        NimManager.loginAndBroadcast(bean.getYxId(), yx_token, NavigationActivity.this, "1");
                        // Resetting loginNum to 1 gives the 415 retry rule three fresh attempts.
                        // type is stored as SEND_TYPE: 0 at start and 1 after a login broadcast.
                        loginNum = 1;
                        PreferenceUtils.putInt2(NavigationActivity.this, "SEND_TYPE", type);
                    } else {
                        LogUtils.log("NavigationActivity", "获取用户的个人信息失败");
                    }
                } else {
                    LogUtils.log("NavigationActivity", "获取用户的个人信息失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {
            }
        });

    }

    /**
     * Logged in with READ_PHONE_STATE: report at once. Logged in without it: request 105, whose
     * grant reports and whose denial reports with device id "-1". Not logged in: report without
     * any check.
     */
    private void checkPhonePermission() {
        if(PreferenceUtils.getBoolean2(this, "checkIsLogin")){
            if(PermissionHelper.hasPermissions(NavigationActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE})){
                startPhoneLogin();
            }else{
                PermissionHelper.requestPermissions(NavigationActivity.this, 105, new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        }else{
            startPhoneLogin();
        }
    }

    /**
     * Reads the device id, client type and model on the calling thread and hands them to the
     * background report.
     */
    private void startPhoneLogin(){
        DeviceInfo deviceInfo = new DeviceInfo(this);
        String deviceId = deviceInfo.getDeviceId();
        String clientType = deviceInfo.getClientType();
        String clientModel = deviceInfo.getDeviceModel();
        createUserInfo(deviceId, clientType, clientModel);
    }

    /**
     * The user id is read when the pool task runs, not when it is queued.
     */
    private void createUserInfo(final String deviceId, final String clientType, final String clientModel) {
        ThreadPoolUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String myUserId = PreferenceUtils.getString3(NavigationActivity.this, "userId");
                RemoteLoginHandler.sendRemoteLogin(myUserId, deviceId, clientType, clientModel);
            }
        });
    }


    /**
     * Runs once per creation; onResume may run the same check again.
     */
    private void bindSetInfo() {
        VersionChecker.checkVersion(this, "0");
    }

    /**
     * 支付宝绑定
     */
    private void bindZhiFuBao() {
        // 先判断一下网络是否可用
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showNoNetwork(NavigationActivity.this);
            return;
        }
        // After the network check, the judge call runs on an io thread. The emitter is never
        // completed, so only the value handler below matters.
        final String userId = PreferenceUtils.getString3(this, "userId");
        final String accessToken = PreferenceUtils.getString3(this, "access_token");

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> e) throws Exception {
                String[] results = AlipayApi.judgeAlipay(userId, accessToken);
                // Authorization starts with results[1], and the callback emits either the bind
                // result code or the auth error message. Any other judge code is emitted as it is.
                if ("9001".equals(results[0])) {//未授权用户：9001
                    AlipayAuthHelper.startAuth(NavigationActivity.this, results[1], new AlipayAuthHelper.AuthCallback() {
                        @Override
                        public void onAuthCode(String code) {
                            String[] results = AlipayApi.bindAlipay(userId, accessToken, code);
                            e.onNext(results[0]);
                        }

                        @Override
                        public void onAuthError(String errorMsg) {
                            e.onNext(errorMsg);
                        }
                    });
                } else {
                    e.onNext(results[0]);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // "0" and "9002" both broadcast BandZhiFuBaoSuccess, and each listed code
                        // shows its own toast. Anything else, including an auth error message,
                        // shows the generic failure toast.
                        switch (s) {
                            case "0":
                                sendBroadcast(new Intent("BandZhiFuBaoSuccess"));
                                break;
                            case "9002":
                                sendBroadcast(new Intent("BandZhiFuBaoSuccess"));
                                break;
                            case "1008"://用户id不存在
                                ToastUtil.showShort(NavigationActivity.this, "用户不存在");
                                break;
                            case "1013"://用户被封停
                                ToastUtil.showShort(NavigationActivity.this, "用户被封停");
                                break;
                            case "6001"://用户取消
                                ToastUtil.showShort(NavigationActivity.this, "取消绑定");
                                break;
                            case "6002"://网络异常
                                ToastUtil.showShort(NavigationActivity.this, "网络异常");
                                break;
                            case "5000"://操作重复
                                ToastUtil.showShort(NavigationActivity.this, "操作重复");
                                break;
                            default:
                                ToastUtil.showShort(NavigationActivity.this, "支付宝绑定失败");
                                break;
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

    /**
     * 分享后向服务器发送分享信息
     */
    private void sendShareInfo(final ShareInfoBean bean) {
        // Pushes the stored share on an io thread and handles the reply on the main thread.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> e) throws Exception {
                String code = ShareInfoManager.pushShareInfo(bean.getUserId(), bean.getContentType(), bean.getPlatType(), bean.getUserType(), bean.getId());
                e.onNext(code);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if ("0".equals(s)) { //分享成功
                            LogUtils.log("NavigationActivity", "发送分享信息成功");
                        } else {
                            LogUtils.log("NavigationActivity", "发送分享信息失败");
                        }
                        // Any reply, success or not, clears the stored share so it is not sent
                        // twice; an error leaves it stored.
                        PreferenceUtils.putString2(NavigationActivity.this, "share_info_message", "");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }


    /**
     * On M and above, the local hasPermissions checks both AppOps and runtime grants for camera,
     * audio and storage, and requests code 107 if any is missing.
     */
    private void onCameraClick() {
        if (PermissionUtils.isAtLeastMarshmallow()) {//>M
            if (hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                openCamera();
            } else {
                PermissionHelper.requestPermissions(this, 107, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            //小于M
            int[] ops = {26, 27, 59, 60};
            // Below M there are no runtime grants, so only the listed AppOps codes are checked; a
            // refusal shows the settings dialog.
            if (checkAppOpsPermission(this, ops)) {
                openCamera();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Routing by request code. Granted: 103 opens the picker, 105 sends the device report, 107
     * opens the camera, 110 starts location, and 101 needs nothing. Denied: 101 and 103 show
     * toasts, 105 still reports with device id "-1", 107 shows the settings dialog, and 110 does
     * nothing, so location stays off until the next creation.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                if (requestCode == 103) {
                    openImageSelector();
                } else if (requestCode == 105) {
                    startPhoneLogin();
                } else if (requestCode == 107) {
                    openCamera();
                }else if (requestCode == 110) {
                    initLocation();
                }
            }

            @Override
            public void onFail() {
                if (requestCode == 101) {
                    ToastUtil.showShort(NavigationActivity.this, "权限获取失败,可能导致部分功能无法正常使用！");
                } else if (requestCode == 103) {
                    ToastUtil.showShort(NavigationActivity.this, "权限获取失败,无法打开相册！");
                } else if (requestCode == 105) {
                    DeviceInfo deviceInfo = new DeviceInfo(NavigationActivity.this);
                    String clientType = deviceInfo.getClientType();
                    String clientModel = deviceInfo.getDeviceModel();
                    createUserInfo("-1", clientType, clientModel);
                } else if (requestCode == 107) {
                    showPermissionDialog();
                }
            }
        });
    }

    //拍摄照片或视频
    private void openCamera() {
        // Consumes FirstLoginTag once, like openImageSelector, and starts the screen with a plain
        // Intent instead of ARouter.
        Intent intent = new Intent(NavigationActivity.this, CameraAndVideoActivity.class);
        int isFirst = PreferenceUtils.getBoolean2(this, "FirstLoginTag") ? 1 : 0;

        if (isFirst == 1) {
            PreferenceUtils.putBoolean2(this, "FirstLoginTag", false);//第一次创建之后把tag设置为false
        }
        intent.putExtra("flag", false);
        intent.putExtra("isLogin", PreferenceUtils.getBoolean2(NavigationActivity.this, "checkIsLogin"));
        intent.putExtra("userId", PreferenceUtils.getString3(NavigationActivity.this, "userId"));
        intent.putExtra("cityId", PreferenceUtils.getString3(NavigationActivity.this, "select_city_id"));
        intent.putExtra("firstTip", isFirst);
        startActivity(intent);
    }

    /**
     * 判断权限是否已获得（AppOps及运行时权限）
     *
     * @param context
     * @param permissions 需要判断的权限
     * @return
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        // Each permission needs AppOps MODE_ALLOWED and a runtime grant, and the first failure
        // returns false. A permission with no AppOps op breaks the loop with the result so far: if
        // the first one has no op, true comes back without any check. Null input returns true.
        // noteOp also records an access with AppOps.
        boolean hasAllPermissions = true;
        if (permissions != null) {
            for (String perm : permissions) {

                String op = AppOpsManagerCompat.permissionToOp(perm);
                if (op == null) {
                    break;
                }

                int status = AppOpsManagerCompat.noteOp(context, op,
                        Process.myUid(), context.getPackageName());

                if (status == AppOpsManagerCompat.MODE_ALLOWED && ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = true;
                } else {
                    hasAllPermissions = false;
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

    /**
     * @param context
     * @param ops     需要判断的权限s
     * @return
     */
    public static boolean checkAppOpsPermission(Context context, int... ops) {

        // 由于SDK小于19不存在AppOpsManager，所以此处需要做兼容处理
        if (Build.VERSION.SDK_INT >= 19) {

            // A null manager, a reflection failure, an empty ops array and an API below 19 all
            // return true.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            if (appOpsManager == null) {
                return true;
            }

            try {

                // Reflection reaches the int-based noteOp, and every op must return MODE_ALLOWED
                // or false is returned at once.
                Method method = AppOpsManager.class.getDeclaredMethod("noteOp", int.class, int.class, String.class);
                // 由于无法直接使用AppOpsManager.noteOp方法，所以此处使用反射调用

                for (int op : ops) {
                    int result = (int) method.invoke(appOpsManager, op, Process.myUid(), context.getPackageName());

                    // 如果返回结果为MODE_ALLOWED就说明通过检查
                    if (result != AppOpsManager.MODE_ALLOWED) {
                        return false;
                    }
                }

                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

        } else {
            // 小于API 19一律返回true
            return true;
        }
    }

    private void showPermissionDialog() {
        // Kept in the field so onDestroy can dismiss it. The "go" button opens this app's details
        // page, built from a package URI.
        dialog = new AlertDialog.Builder(this)
                .setTitle("权限获取失败")
                .setMessage("当前权限获取失败,请前往设置界面打开录像,录音,读写等权限,方能正常使用该功能")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void initLocation() {
        // onLocation stores any non-empty longitude and latitude. onRegion normalises the city
        // name and checks it with the server.
        locationHelper = LocationHelper.getInstance(getApplicationContext());
        if(locationHelper != null){
            locationHelper.setOnGetDataListener(new LocationHelper.OnLocationGetListener() {
                @Override
                public void onLocation(String id, String longitude, String latitude) {
                    if(longitude != null && longitude.length() > 0){
                        PreferenceUtils.putString2(NavigationActivity.this, "city_lng", longitude);
                    }
                    if(latitude != null && latitude.length() > 0){
                        PreferenceUtils.putString2(NavigationActivity.this, "city_lat", latitude);
                    }
                }

                @Override
                public void onRegion(String id, String city) {
                    if(city != null && city.length() > 0){
                        // A trailing "市" character is cut off. For a three-character name ending
                        // in it, index is 2, substring(2, 3) matches, and the first two characters
                        // are kept.
                        int index = city.length() - 1;
                        if("市".equals(city.substring(index, index + 1))){
                            city = city.substring(0, index);
                        }
                        PreferenceUtils.putString2(NavigationActivity.this, "selected_city", city);
                        loadCity(city);
                    }else{
                        // With no city, the fixed fallback city is written only when no city was
                        // saved before.
                        if("".equals(PreferenceUtils.getString3(NavigationActivity.this, "selected_city"))){
                            PreferenceUtils.putString2(NavigationActivity.this, "selected_city", "宁波");
                        }
                    }
                }
            });
            locationHelper.startLocation();
        }
    }

    /**
     * >=Android M 权限的问题
     * 主要是定位权限的问题
     */
    private void checkLocationPermission() {
        // Request 110 starts location once granted; below M, location starts at once.
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (hasPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                initLocation();
            } else {
                PermissionHelper.requestPermissions(this, 110, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            initLocation();
        }
    }

    private void loadStickers(){
        // Up to three signals are emitted in order: "tips" only when the server returns non-empty
        // tips, then "list" and "allSticker". Each field is assigned before its signal, so the
        // main-thread handler sees the data, and a null list is skipped. An exception stops the
        // later fetches and is printed.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String jsonObject = SuperCircleApi.fetchPublishTips();
                if(AppUtil.allNotEmpty(jsonObject)){
                    publishTips = jsonObject;
                    e.onNext("tips");
                }
                //加载贴纸列表
                listStickers = StickerDataManager.fetchClassStickers("1", 2000);
                e.onNext("list");
                //加载全部贴纸
                allStickers = StickerDataManager.fetchStickerDetails("", "0", 8000);
                e.onNext("allSticker");
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if("tips".equals(s)){
                    changeViewText.setText(publishTips);
                }else if("list".equals(s)){
                    if(listStickers != null){
                        StickerSaveFacade.getInstance().saveStickers(listStickers);
                    }
                }else if("allSticker".equals(s)){
                    if(allStickers != null){
                        StickerSaveFacade.getInstance().saveStickers(allStickers);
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

    /**
     * 判断定位所在城市是否开通
     * @param city 定位得到的城市名
     */
    private void loadCity(final String city){
        // A null result completes without a value, leaving the city saved by onRegion in place.
        Flowable.create(new FlowableOnSubscribe<PagedResult>() {
            @Override
            public void subscribe(FlowableEmitter<PagedResult> e) throws Exception {
                PagedResult result = DataLoader.fetchAreaInfo(city);
                if(result != null){
                    e.onNext(result);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PagedResult>() {
            @Override
            public void accept(PagedResult pagedResult) throws Exception {
                // getHasMore true keeps the located city, while false swaps in the fallback city
                // with a toast. Either way, the saved city is then pushed to the fragments that
                // exist.
                if(pagedResult.getHasMore()){
                    PreferenceUtils.putString2(NavigationActivity.this, "selected_city", city);
                }else{
                    PreferenceUtils.putString2(NavigationActivity.this, "selected_city", "宁波");
                    ToastUtil.showShort(NavigationActivity.this, "所在城市尚未开放，自动切换宁波");
                }
                String selectedCity = PreferenceUtils.getString3(NavigationActivity.this, "selected_city");
                if(homeFragment != null){
                    homeFragment.setAddressText(selectedCity);
                }
                if(findFragment != null){
                    findFragment.setCity(selectedCity);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }
}
