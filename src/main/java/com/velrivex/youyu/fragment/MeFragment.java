/*
 * Shows the current user's profile summary: name, avatar, follow and fan counts, points and the
 * master-certification entry. Each menu row, when tapped, opens another screen through ARouter.
 * Data comes from three places. UserInfoRepository is read by the user id stored in preferences.
 * loadUserInfo and loadIntegral fetch from the network on the io scheduler and deliver on the main
 * thread. The hosting NavigationActivity calls listeners that setupCallbacks registers. Login
 * state is read from the "checkIsLogin" preference flag. onCreateView binds every view field
 * before onActivityCreated renders, wires the listeners and starts the fetches; verifyUrl is kept
 * across recreation through the saved state.
 */
package com.velrivex.youyu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.DataLoader;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.SelectableItem;
import com.velrivex.youyu.lib.data.LoginManager;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;

/**
 * A single onClick serves every tappable row by switching on the view id. The view fields are null
 * until onCreateView has run initViews, which is why several methods below null-check them.
 */
public class MeFragment extends MainBaseFragment implements View.OnClickListener {
    // 粉丝的数量
    private LinearLayout fansLayout;

    // 关注的数量
    private LinearLayout followLayout;
    /**
     * The count text views hold plain integer strings, because onFollowCountChanged and
     * onFansCountChanged parse this text back into a number before adding a delta.
     */
    private TextView followNumText;
    private TextView fansNumText;
    /**
     * The points text is reset to "0" when logged out and when a points fetch returns no item.
     */
    private TextView integralText;
    /**
     * The sign marker is shown when the points item is not selected, or when no item arrives. It
     * is hidden when the item is selected or when setIntegral receives points.
     */
    private TextView signText;

    /**
     * The host activity is cached in onActivityCreated. It serves as the Context for every
     * preference read and as the object the callbacks are registered on.
     */
    private NavigationActivity activity;

    // 验证的URL
    private String verifyUrl = "";

    /**
     * The certified row (masterText inside loginMasterLayout) and applyMasterText are toggled as a
     * pair: the certified row shows when the user has a non-empty classify value, and the apply
     * text shows otherwise.
     */
    private TextView masterText;
    private RelativeLayout loginMasterLayout;
    private TextView applyMasterText;

    // 未登录的时候显示的文字信息
    private TextView loadHintText;
    /**
     * homePageText shows in the logged-in state and loadHintText shows in the logged-out state;
     * every method that switches one also switches the other.
     */
    private TextView homePageText;

    // 没有登陆的时候显示的图片
    private MImageView noLoginImage;

    // 用户头像
    private MImageView headView;

    // 用户姓名
    private TextView userNameText;
    /**
     * headContainer is clickable, and showUserInfo also tests it for null to tell whether the
     * views have been bound yet.
     */
    private RelativeLayout headContainer;

    // 我的新朋友
    private TextView newFriendItem;

    // 我的收藏
    private TextView collectItem;

    // 我的钱包
    private TextView moneyItem;
    /**
     * Both points rows open ShowWebViewActivity with the user id and a hashed token appended. They
     * differ only in the base URL and in the separator placed before the first parameter.
     */
    private RelativeLayout integralItem; // 《我的积分》
    private TextView integralMallItem; // 《积分商城》

    // 我的话题
    private TextView topicText;

    // 帮助与反馈
    private TextView helpItem;

    // 未读消息红点提示
    private TextView unreadTipText;

    // 我的喜欢
    private TextView favouriteItem;

    // 设置
    private TextView settingItem;

    // 关于
    private RelativeLayout aboutItem;

    /**
     * Takes no arguments; all the state the fragment needs is read later from preferences, the
     * repository and the host activity.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_me, null);
        // 初始化控件
        this.initViews(view);
        // initViews has already filled every field by this point, which onActivityCreated depends
        // on since it reads them straight away.
        return view;
    }

    /**
     * Saves verifyUrl so that the apply-for-master tap still has a target after recreation, before
     * showUserInfo builds the URL again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("verifyUrl", this.verifyUrl);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 恢复保存的验证URL
        if (savedInstanceState != null) {
            // getString returns null when the key is absent; the click handlers check verifyUrl
            // for null before using it.
            String hasNewVersion = savedInstanceState.getString("verifyUrl");
            verifyUrl = hasNewVersion;
        }

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // NavigationActivity.
        if (activity == null)
            this.activity = (NavigationActivity) getActivity();

        // 显示未读信息提示标志
        updateUnreadTip();

        // "circle_t" is the id used when the login flag is not set. Both the repository init and
        // the local lookup below receive it.
        String userId = "circle_t";
        if (PreferenceUtils.getBoolean2(getContext(), "checkIsLogin")) {
            userId = PreferenceUtils.getString3(activity, "userId");
            // Points are fetched only when the preference flag says the user is logged in.
            loadIntegral();
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            // The repository is initialised with the application context and the chosen id only
            // when LoginManager reports no session.
            UserInfoRepository.getInstance().init(getContext().getApplicationContext(), userId);
        }

        // 更新用户信息显示
        UserInfoTableBean userInfoBean = UserInfoRepository.getInstance().loadUserInfo(userId);
        // When the flag is unset or no local record exists, showUserInfo falls through to the
        // logged-out state.
        this.showUserInfo(userInfoBean);

        // 设置监听器
        this.setListeners();

        // On recreation the local record may be stale, so a network fetch follows. On a first
        // creation only the local data is shown.
        if (savedInstanceState != null) {
            // 状态恢复时从服务器刷新用户信息
            this.loadUserInfo();
        }
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {
        // If an id is missing from fragment_me, its field stays null. If the widget has another
        // type, the cast throws ClassCastException.
        fansLayout = (LinearLayout) view.findViewById(R.id.llFans);
        followLayout = (LinearLayout) view.findViewById(R.id.llFollow);
        followNumText = (TextView) view.findViewById(R.id.tvFollowNum);
        fansNumText = (TextView) view.findViewById(R.id.tvFansNum);

        integralText = (TextView) view.findViewById(R.id.tvIntegralNumber);
        signText = (TextView) view.findViewById(R.id.tv_mine_sign);
        masterText = (TextView) view.findViewById(R.id.tvLoginMaster);
        loginMasterLayout = (RelativeLayout) view.findViewById(R.id.rlLoginMaster);

        applyMasterText = (TextView) view.findViewById(R.id.tvApplyToMaster);

        loadHintText = (TextView) view.findViewById(R.id.tvLoadHint);
        homePageText = (TextView) view.findViewById(R.id.tv_home_page);

        noLoginImage = (MImageView) view.findViewById(R.id.noLoginImage);

        headView = (MImageView) view.findViewById(R.id.miv_headView);

        userNameText = (TextView) view.findViewById(R.id.show_user_name);
        headContainer = (RelativeLayout) view.findViewById(R.id.rl_my_head_and_nickname);

        newFriendItem = (TextView) view.findViewById(R.id.rl_item_my_new_friend);
        collectItem = (TextView) view.findViewById(R.id.rl_item_my_collect);
        moneyItem = (TextView) view.findViewById(R.id.rl_item_my_money);
        integralItem = (RelativeLayout) view.findViewById(R.id.rl_item_my_integral);
        integralMallItem = (TextView) view.findViewById(R.id.rl_item_integral_mall);
        favouriteItem = (TextView) view.findViewById(R.id.rl_item_my_favourite);

        helpItem = (TextView) view.findViewById(R.id.rl_item_help_and_admit);
        topicText = (TextView) view.findViewById(R.id.tv_mine_topic);
        settingItem = (TextView) view.findViewById(R.id.rl_item_setting);
        aboutItem = (RelativeLayout) view.findViewById(R.id.rl_item_to_about);
        unreadTipText = (TextView) view.findViewById(R.id.textUnReadTip);
    }

    /**
     * 跟新未读信息提示
     */
    private void updateUnreadTip() {
        // 显示签到标记
        signText.setVisibility(View.VISIBLE);
        // 设置 未读消息 显示
        if (PreferenceUtils.getInt3(activity, "is_check_changed", -1) == -1) {
            // A stored value of -1, which is also the default passed for an absent key, means
            // there is nothing unread. Any other value shows the dot. INVISIBLE keeps the dot's
            // space in the layout.
            unreadTipText.setVisibility(View.INVISIBLE);
        } else {
            unreadTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // Every row registered here shares this fragment as its click listener, so each one needs
        // a matching case in onClick, or the tap does nothing.
        headContainer.setOnClickListener(this);
        // 新朋友
        newFriendItem.setOnClickListener(this);
        // 收藏
        collectItem.setOnClickListener(this);
        // 喜欢
        favouriteItem.setOnClickListener(this);
        // 积分
        integralItem.setOnClickListener(this);
        // 积分商城
        integralMallItem.setOnClickListener(this);
        // 帮助与反馈
        helpItem.setOnClickListener(this);
        // 话题
        topicText.setOnClickListener(this);
        // 设置
        settingItem.setOnClickListener(this);
        // 关于
        aboutItem.setOnClickListener(this);
        // 钱包
        moneyItem.setOnClickListener(this);

        // 粉丝
        fansLayout.setOnClickListener(this);
        // 关注
        followLayout.setOnClickListener(this);

        // 大师认证
        applyMasterText.setOnClickListener(this);
        // 大师认证以后看大师的主页
        loginMasterLayout.setOnClickListener(this);
        // 按下时改变透明度
        // 粉丝
        fansLayout.setOnTouchListener(new View.OnTouchListener() {
            // The touch listener dims the fans row to half opacity on press and restores it on
            // release, giving visual feedback.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MeFragment.this.fansLayout.setAlpha(0.5f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MeFragment.this.fansLayout.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own handling
                // continues and onClick still fires for the tap.
                return false;
            }
        });
        // 关注
        followLayout.setOnTouchListener(new View.OnTouchListener() {
            // Gives the same press feedback as the fans row, applied to the follow row.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MeFragment.this.followLayout.setAlpha(0.5f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MeFragment.this.followLayout.setAlpha(1f);
                }
                return false;
            }
        });
        // 设置回调监听
        this.setupCallbacks();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall out of the switch with no effect.
        switch (v.getId()) {
            // 头像和昵称：已登录进入个人主页，未登录去登录
            case R.id.rl_my_head_and_nickname:
                // If the flag is set and a user id is stored, this opens the user's own home page,
                // passing the classifyName that loadUserInfo saved.
                if (PreferenceUtils.getBoolean2(activity, "checkIsLogin")) {
                    if (!TextUtils.isEmpty(PreferenceUtils.getString3(activity, "userId"))) {
                        ARouter
                                .getInstance()
                                .build("/main/UserHomeActivity")
                                .withString("otherId", PreferenceUtils.getString3(activity, "userId"))
                                .withString("classifyName", PreferenceUtils.getString3(activity, "classifyName"))
                                .navigation();
                    } else {
                        // The flag is set but no user id is stored, so the flag is cleared before
                        // sending the user to login.
                        LoginHelper.navigateToLogin(activity);
                        PreferenceUtils.putBoolean2(activity, "checkIsLogin", false);
                    }
                } else {
                    LoginHelper.navigateToLogin(activity);
                }
                break;
            // The masterType preference is written as true before the URL check, so it is stored
            // even when nothing opens. The page receives verifyUrl and masterType 0.
            case R.id.tvApplyToMaster:
                // 申请大师认证
                PreferenceUtils.putBoolean2(activity, "masterType", true);

                // 跳转大师认证界面
                if (verifyUrl != null && verifyUrl.length() > 0) {
                    ARouter
                            .getInstance()
                            .build("/main/MasterCertifiedActivity")
                            .withString("url", verifyUrl)
                            .withString("otherId", PreferenceUtils.getString3(activity, "userId"))
                            .withInt("masterType", 0)
                            .navigation();
                }
                break;
            // Writes masterType false. The non-empty verifyUrl check gates the navigation, but the
            // page receives AppUrls.strategyUrl and masterType 1.
            case R.id.rlLoginMaster:
                PreferenceUtils.putBoolean2(activity, "masterType", false);
                if (verifyUrl != null && verifyUrl.length() > 0) {
                    ARouter
                            .getInstance()
                            .build("/main/MasterCertifiedActivity")
                            .withString("url", AppUrls.strategyUrl)
                            .withString("otherId", PreferenceUtils.getString3(activity, "userId"))
                            .withInt("masterType", 1)
                            .navigation();
                }
                break;
            // The URL is built as integralMallUrl plus "?userId=<id>&token=<hash>". For example,
            // with base B, id 42 and hash H, it becomes "B?userId=42&token=H".
            case R.id.rl_item_my_integral:
                // 我的积分
                if (LoginHelper.isLoggedIn(activity)) {
                    String loginUserID = PreferenceUtils.getString3(activity, "userId");
                    // The value sent is Md5Utils.md5 of the stored access_token, not the raw
                    // token.
                    String token = Md5Utils.md5(PreferenceUtils.getString3(activity, "access_token"));
                    StringBuilder urlBuilder = new StringBuilder(AppUrls.integralMallUrl);
                    urlBuilder.append("?");
                    urlBuilder.append("userId=");
                    urlBuilder.append(loginUserID);
                    urlBuilder.append("&");
                    urlBuilder.append("token=");
                    urlBuilder.append(token);
                    String url = urlBuilder.toString();
                    ARouter
                            .getInstance()
                            .build("/main/ShowWebViewActivity")
                            .withString("url", url)
                            .withInt("type", 1)
                            .withBoolean("point", true)
                            .navigation();
                }
                break;
            // The follow and fans rows open the same activity with the user's own id; type 1 comes
            // from the follow row and type 2 from the fans row.
            case R.id.llFollow:
                // 关注
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/TaTagMessageActivity")
                            .withString("otherId", PreferenceUtils.getString3(activity, "userId"))
                            .withInt("type", 1)
                            .navigation();
                }
                break;
            case R.id.llFans:
                // 粉丝
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/TaTagMessageActivity")
                            .withString("otherId", PreferenceUtils.getString3(activity, "userId"))
                            .withInt("type", 2)
                            .navigation();
                }
                break;
            case R.id.rl_item_my_collect:
                // 我的收藏
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/MyCollectActivity")
                            .navigation();
                }
                break;
            // Here the parameters are joined with "&" from the start. With base B, id 42 and hash
            // H, the URL is "B&userId=42&token=H".
            case R.id.rl_item_integral_mall:
                // 积分商城
                if (LoginHelper.isLoggedIn(activity)) {
                    String loginUserID = PreferenceUtils.getString3(activity, "userId");
                    String token = Md5Utils.md5(PreferenceUtils.getString3(activity, "access_token"));
                    StringBuilder urlBuilder = new StringBuilder(AppUrls.fuliShopUrl);
                    urlBuilder.append("&");
                    urlBuilder.append("userId=");
                    urlBuilder.append(loginUserID);
                    urlBuilder.append("&");
                    urlBuilder.append("token=");
                    urlBuilder.append(token);
                    String url = urlBuilder.toString();
                    ARouter
                            .getInstance()
                            .build("/main/ShowWebViewActivity")
                            .withString("url", url)
                            .withInt("type", 1)
                            .withBoolean("point", true)
                            .navigation();
                }
                break;
            case R.id.rl_item_my_money:
                // 我的钱包
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/wallet/WalletActivity")
                            .navigation();
                }
                break;
            case R.id.rl_item_my_new_friend:
                // 我的新朋友
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/FindNewFriendActivity")
                            .navigation();
                }
                break;
            case R.id.tv_mine_topic:
                // 我的话题
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter
                            .getInstance()
                            .build("/main/TopicMyActivity")
                            .navigation();
                }
                break;
            case R.id.rl_item_my_favourite:
                // 我的喜欢
                if (LoginHelper.isLoggedIn(activity)) {
                    // If there is no local record for the id, the tap does nothing. Otherwise the
                    // record, the id and the raw access_token travel in a Bundle under the key
                    // "data".
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    UserInfoTableBean userInfoTableBean =
                            UserInfoRepository.getInstance().loadUserInfo(userId);
                    if (userInfoTableBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userInfoTableBean", userInfoTableBean);
                        bundle.putString("userId", userId);
                        bundle.putString("token", PreferenceUtils.getString3(activity, "access_token"));
                        ARouter
                                .getInstance()
                                .build("/SetInfo/Activity/MyFavouriteActivity")
                                .withBundle("data", bundle)
                                .navigation();
                    }
                }
                break;
            // Help needs no login. It passes the current flag and the stored id, which may be
            // empty.
            case R.id.rl_item_help_and_admit:
                ARouter
                        .getInstance()
                        .build("/SetInfo/Activity/HelpAndFeedbackActivity")
                        .withBoolean("isLogin", PreferenceUtils.getBoolean2(activity, "checkIsLogin"))
                        .withString("userId", PreferenceUtils.getString3(activity, "userId"))
                        .navigation();
                break;
            // About opens without any login check or extras.
            case R.id.rl_item_to_about:
                ARouter
                        .getInstance()
                        .build("/SetInfo/Activity/AboutActivity")
                        .navigation();
                break;
            // Settings receives the local record and the raw token in a Bundle. Its id key is
            // "userID", not the "userId" used by the favourites row, and the receiving screen
            // reads these exact names.
            case R.id.rl_item_setting:
                // 设置
                if (LoginHelper.isLoggedIn(activity)) {
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    UserInfoTableBean userInfoTableBean =
                            UserInfoRepository.getInstance().loadUserInfo(userId);

                    if (userInfoTableBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userInfoTableBean", userInfoTableBean);
                        bundle.putString("token", PreferenceUtils.getString3(activity, "access_token"));
                        bundle.putString("userID", PreferenceUtils.getString3(activity, "userId"));
                        ARouter
                                .getInstance()
                                .build("/SetInfo/Activity/SettingActivity")
                                .withBundle("data", bundle)
                                .navigation();
                    } else {
                        // If no local record exists for a user the helper treats as logged in, the
                        // flag is cleared and login is opened, so the next render shows the
                        // logged-out state.
                        PreferenceUtils.putBoolean2(activity, "checkIsLogin", false);
                        LoginHelper.navigateToLogin(activity);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing when activity is null. The host keeps these anonymous listeners, which capture
     * this fragment and its view fields.
     */
    private void setupCallbacks() {
        if (activity != null) {
            activity.setOnUserInfoListener(new NavigationActivity.UserInfoListener() {
                @Override
                public void onLogin() {
                    // After a login, the newly stored id is looked up locally, and the profile is
                    // rendered only if a record exists. Points load either way.
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    UserInfoTableBean userInfoTableBean =
                            UserInfoRepository.getInstance().loadUserInfo(userId);
                    if (userInfoTableBean != null) {
                        MeFragment.this.showUserInfo(userInfoTableBean);
                    }
                    ErrorLog.logError("login2");
                    // 加载积分
                    MeFragment.this.loadIntegral();
                }

                @Override
                public void onUserInfoJson(String json) {
                    // 根据传入的json数据更新用户名
                    UserInfoTableBean user = (UserInfoTableBean) JsonUtil.fromJson(json, UserInfoTableBean.class);
                    if (userNameText != null && user != null &&
                            user.getUserName() != null && user.getUserName().length() > 0) {
                        userNameText.setText(user.getUserName());
                    }
                }

                @Override
                public void onLogout() {
                    // Unlike showLoggedOutState, this callback does not null-check the views, so
                    // it depends on them being bound.
                    headView.setVisibility(View.GONE);
                    noLoginImage.setVisibility(View.VISIBLE);
                    userNameText.setText("登录/注册");

                    loadHintText.setVisibility(View.VISIBLE);
                    homePageText.setVisibility(View.GONE);

                    applyMasterText.setVisibility(View.GONE);
                    loginMasterLayout.setVisibility(View.GONE);
                    if (signText != null) {
                        signText.setVisibility(View.GONE);
                    }
                    // The counts are reset to "0" so that later onFollowCountChanged and
                    // onFansCountChanged calls can still parse them.
                    followNumText.setText("0");
                    fansNumText.setText("0");
                    integralText.setText("0");
                    signText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFollowCountChanged(int changed) {
                    // Parses the shown count and adds the delta. For example, text "12" with
                    // changed -1 becomes "11". If the text is not an integer, parseInt throws, the
                    // stack trace is printed and the count stays as it was.
                    String followNum = (String) followNumText.getText();
                    try {
                        int num = Integer.parseInt(followNum);
                        followNumText.setText(String.valueOf(num + changed));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFansCountChanged(int changed) {
                    // Works the same way for fans: text "5" with changed 1 becomes "6".
                    String fansNum = (String) fansNumText.getText();
                    try {
                        int num = Integer.parseInt(fansNum);
                        fansNumText.setText(String.valueOf(num + changed));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // A refresh from the host goes to the network, not to the local repository.
                @Override
                public void onRefresh() {
                    // 从服务器重新拉取用户信息
                    MeFragment.this.loadUserInfo();
                }
            });

            // onHeadUrlChanged loads the given url as a local source at 200 by 200, so a new
            // avatar shows without a network round trip.
            activity.setOnHeadUrlListener(new NavigationActivity.HeadUrlListener() {
                @Override
                public void onHeadUrlChanged(String url) {
                    // 设置头像预显示
                    ImageLoader
                            .builder()
                            .loadResized(headView, url, 200, 200)
                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .setPlaceholder(R.drawable.user_default_image_shape)
                            .apply();
                }

                // Reloads the avatar from the stored record's small head URL, with suffix argument
                // "1" at 400 by 400. showUserInfo uses "0" at 200 by 200.
                @Override
                public void onHeadRefresh() {
                    // 按本地保存的用户信息重新加载网络头像
                    UserInfoTableBean userInfoTableBean =
                            UserInfoRepository.getInstance().loadUserInfo(
                                    PreferenceUtils.getString3(activity, "userId"));
                    if (userInfoTableBean != null) {
                        ImageLoader
                                .builder()
                                .loadResized(headView, ImageUrlSuffix.appendAvatarShowSuffix(userInfoTableBean.getSmallHeadUrl(), "1"), 400, 400)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .setPlaceholder(R.drawable.user_default_image_shape)
                                .apply();
                    }
                }

                @Override
                public void onUnreadChanged(int newVersion) {
                    // Applies the same -1 rule as updateUnreadTip: -1 hides the dot and any other
                    // value shows it.
                    if (unreadTipText != null) {
                        if (newVersion != -1) {
                            unreadTipText.setVisibility(View.VISIBLE);
                        } else {
                            unreadTipText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    // 用户信息本地更新
    // 1. 初始加载时
    // 2. 刷新
    private void showUserInfo(@Nullable UserInfoTableBean userInfoBean) {
        // If the views are not bound yet, nothing is rendered and verifyUrl keeps its previous
        // value.
        if (headContainer != null) {
            // The logged-in layout needs both the preference flag and a non-null record; if either
            // is missing, the logged-out state is shown.
            boolean hasLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");

            if (hasLogin) {
                if (userInfoBean != null) {
                    userNameText.setText(userInfoBean.getUserName());
                    ImageLoader
                            .builder()
                            .loadResized(headView, ImageUrlSuffix.appendAvatarShowSuffix(userInfoBean.getSmallHeadUrl(), "0"), 200, 200)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .setPlaceholder(R.drawable.user_default_image_shape)
                            .apply();
                    // The counts are taken as strings straight from the record; empty values are
                    // shown as they are, unlike in loadUserInfo, which skips them.
                    followNumText.setText(userInfoBean.getAttentionNum());
                    fansNumText.setText(userInfoBean.getFaceNum());
                    String classifyType = userInfoBean.getClassify();
                    // A non-empty classify value is saved under "classify_type", shown as the
                    // certification label and swaps the apply text for the certified row.
                    if (classifyType != null && classifyType.length() > 0) {
                        PreferenceUtils.putString2(activity, "classify_type", classifyType);
                        masterText.setText(classifyType);

                        applyMasterText.setVisibility(View.GONE);
                        loginMasterLayout.setVisibility(View.VISIBLE);
                    } else {
                        applyMasterText.setVisibility(View.VISIBLE);
                        loginMasterLayout.setVisibility(View.GONE);
                    }

                    loadHintText.setVisibility(View.GONE);
                    homePageText.setVisibility(View.VISIBLE);

                    noLoginImage.setVisibility(View.INVISIBLE);

                    headView.setVisibility(View.VISIBLE);

                    // verifyUrl becomes h5HomeUrl plus "?contentA=<id>&contentB=<hash>". For
                    // example, with base B, id 42 and hash H, it is "B?contentA=42&contentB=H". It
                    // is rebuilt on each logged-in render.
                    String loginUserID = PreferenceUtils.getString3(activity, "userId");
                    String token = Md5Utils.md5(PreferenceUtils.getString3(activity, "access_token"));
                    StringBuilder urlBuilder = new StringBuilder(AppUrls.h5HomeUrl);
                    urlBuilder.append("?");
                    urlBuilder.append("contentA=");
                    urlBuilder.append(loginUserID);
                    urlBuilder.append("&contentB=");
                    urlBuilder.append(token);
                    verifyUrl = urlBuilder.toString();
                } else {
                    showLoggedOutState();
                }
            } else {
                showLoggedOutState();
            }
        }
    }

    /**
     * Each view is null-checked, so this can run before binding without throwing. verifyUrl is
     * left unchanged.
     */
    private void showLoggedOutState() {
        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        if (noLoginImage != null) {
            noLoginImage.setVisibility(View.VISIBLE);
        }
        if (userNameText != null) {
            userNameText.setText("登录/注册");
        }
        if (loadHintText != null) {
            loadHintText.setVisibility(View.VISIBLE);
        }
        if (homePageText != null) {
            homePageText.setVisibility(View.GONE);
        }
        if (applyMasterText != null) {
            applyMasterText.setVisibility(View.GONE);
        }
        if (loginMasterLayout != null) {
            loginMasterLayout.setVisibility(View.GONE);
        }
        if (integralText != null) {
            integralText.setText("0");
        }
        if (fansNumText != null) {
            fansNumText.setText("0");
        }
        if (followNumText != null) {
            followNumText.setText("0");
        }
        if (signText != null) {
            // The sign marker stays visible while logged out, and the points text reads "0".
            signText.setVisibility(View.VISIBLE);
        }
    }

    // 从服务器拉取最新的用户信息
    private void loadUserInfo() {
        // The emitter runs on the io scheduler and reads the id and token from preferences there.
        // It emits the fetched record only when the id is non-empty, then completes, so an empty
        // id produces a bare completion. Any exception thrown by the fetch reaches the error
        // consumer.
        Flowable
                .create(new FlowableOnSubscribe<UserInfoTableBean>() {
                    @Override
                    public void subscribe(FlowableEmitter<UserInfoTableBean> emitter) throws Exception {
                        String userId = PreferenceUtils.getString3(activity, "userId");
                        String access_token = PreferenceUtils.getString3(activity, "access_token");
                        if (!TextUtils.isEmpty(userId)) {
                            // The same id is passed as both the viewer and the target, so this
                            // fetches the user's own profile.
                            UserInfoTableBean userInfoTableBean = NoveltyInfoDataManager.fetchUserInfo(userId, userId, access_token);
                            emitter.onNext(userInfoTableBean);
                        }
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   // The raw Consumer receives Object, so the item is cast to
                                   // UserInfoTableBean before handling.
                                   handleUserInfo((UserInfoTableBean) o);
                               }

                               public void handleUserInfo(@Nullable UserInfoTableBean bean) throws Exception {
                                   if (bean != null) {
                                       // The header (avatar, name and logged-in visibility) is
                                       // updated only when the record has a name. noLoginImage,
                                       // homePageText and loadHintText are not null-checked here.
                                       if (userNameText != null && headView != null && bean.getUserName() != null) {
                                           headView.setVisibility(View.VISIBLE);
                                           noLoginImage.setVisibility(View.INVISIBLE);
                                           homePageText.setVisibility(View.VISIBLE);
                                           loadHintText.setVisibility(View.GONE);
                                           userNameText.setText(bean.getUserName());
                                           ImageLoader
                                                   .builder()
                                                   .loadResized(headView, ImageUrlSuffix.appendAvatarShowSuffix(bean.getSmallHeadUrl(), "0"), 400, 400)
                                                   .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                                   .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                                   .setPlaceholder(R.drawable.user_default_image_shape)
                                                   .apply();
                                       }
                                       // The classify handling matches showUserInfo: a non-empty
                                       // value is saved and shown with the certified row, and an
                                       // empty value shows the apply text.
                                       if (!TextUtils.isEmpty(bean.getClassify())) {
                                           if (masterText != null) {
                                               PreferenceUtils.putString2(activity, "classify_type", bean.getClassify());
                                               masterText.setText(bean.getClassify());
                                           }
                                           if (loginMasterLayout != null) {
                                               loginMasterLayout.setVisibility(View.VISIBLE);
                                           }
                                           if (applyMasterText != null) {
                                               applyMasterText.setVisibility(View.GONE);
                                           }
                                       } else {
                                           if (loginMasterLayout != null) {
                                               loginMasterLayout.setVisibility(View.GONE);
                                           }
                                           if (applyMasterText != null) {
                                               applyMasterText.setVisibility(View.VISIBLE);
                                           }
                                       }
                                       // The classifyName saved here is what the head-row tap in
                                       // onClick passes to the user home page.
                                       if (!TextUtils.isEmpty(bean.getClassifyName())) {
                                           PreferenceUtils.putString2(activity, "classifyName", bean.getClassifyName());
                                       }

                                       // The counts are overwritten only by non-empty values, so
                                       // an empty field from the server keeps the current text.
                                       if (!TextUtils.isEmpty(bean.getFaceNum())) {
                                           if (fansNumText != null) {
                                               fansNumText.setText(bean.getFaceNum());
                                           }
                                       }
                                       if (!TextUtils.isEmpty(bean.getAttentionNum())) {
                                           if (followNumText != null) {
                                               followNumText.setText(bean.getAttentionNum());
                                           }
                                       }
                                   }
                               }
                           }, new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   // Throwable
                                   handleError(((Throwable) o));
                               }

                               // Fetch errors are only printed; the views keep whatever they
                               // showed before.
                               public void handleError(Throwable throwable) throws  Exception {
                                   throwable.printStackTrace();
                               }
                           }, new Action() {
                               // Completion needs no action, since every update happens in the
                               // item consumer.
                               @Override
                               public void run() throws Exception {
                               }
                           }
                );
    }

    // 外部登录或信息变更时重新刷新用户界面信息，优先从数据库取
    public void refreshUserInfo() {
        // This public entry point prefers the local record and falls back to a network fetch when
        // none exists. Points are then reloaded in both cases.
        String userId = PreferenceUtils.getString3(activity, "userId");
        UserInfoTableBean userInfoTableBean = UserInfoRepository.getInstance().loadUserInfo(userId);
        if (userInfoTableBean != null) {
            this.showUserInfo(userInfoTableBean);
        } else {
            loadUserInfo();
        }
        ErrorLog.logError("login3");
        loadIntegral();
    }

    /**
     * Null or empty points are ignored. The integralText check guards both views, so signText is
     * assumed bound whenever integralText is.
     */
    public void setIntegral(String points) {
        if (points == null || points.length() == 0) {
            return;
        }
        if (integralText != null) {
            integralText.setText(points);
            signText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the points item on the io scheduler, with empty strings as defaults for a missing id
     * or token, and applies it on the main thread. The item decides both the points text and the
     * sign marker.
     */
    public void loadIntegral() {
        Flowable
                .create(new FlowableOnSubscribe<SelectableItem>() {
                    @Override
                    public void subscribe(FlowableEmitter<SelectableItem> emitter) throws Exception {

                        SelectableItem item = DataLoader.fetchUserPoint(PreferenceUtils.getString2(activity, "userId", ""),
                                PreferenceUtils.getString2(activity, "access_token", ""));
                        emitter.onNext(item);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   handleIntegral((SelectableItem) o);
                               }

                               public void handleIntegral(@Nullable SelectableItem selectableItem) throws Exception {
                                   if (integralText != null) {
                                       if (selectableItem != null) {
                                           // For example, an item with selected true and label
                                           // "120" hides the sign marker and shows "120". An item
                                           // with a null label shows "0".
                                           if (selectableItem.getSelected()) {
                                               signText.setVisibility(View.GONE);
                                           } else {
                                               signText.setVisibility(View.VISIBLE);
                                           }
                                           String points = selectableItem.getLabel();
                                           integralText.setText(points == null ? "0" : points);
                                       } else {
                                           // When no item arrives, the sign marker shows and the
                                           // points text reads "0", the same as the logged-out
                                           // state.
                                           signText.setVisibility(View.VISIBLE);
                                           integralText.setText("0");
                                       }
                                   }
                               }
                           }, new Consumer() {

                               @Override
                               public void accept(Object o) throws Exception {
                                   // Throwable
                                   handleError((Throwable) o);
                               }

                               // Errors from the points fetch are dropped without logging, so the
                               // previous points text stays on screen.
                               public void handleError(Throwable throwable) throws Exception {
                               }
                           },   new Action() {
                               @Override
                               public void run() throws Exception {
                               }
                           }

                );
    }
}
