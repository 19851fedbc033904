/*
 * Shows the account settings screen. It loads the user's phone number and the bind state of
 * WeChat, Alipay and Weibo from the server, and lets the user bind or unbind each of them, clear
 * the cache, open the password, black list and preference screens, and log out. Each server call
 * runs inside a Flowable on the io scheduler and hands its result to the main thread, which
 * updates the status strings and calls refreshBindViews to repaint the rows; there only "1" counts
 * as bound. Results from outside the screen, such as the WeChat auth code, the Alipay bind success
 * and the cache-clear signal, arrive as broadcasts to the inner ActionReceiver. readIntentData
 * must set userId and token before any request is sent.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.api.AlipayApi;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.app.setinfo.api.WeiboApi;
import com.velrivex.youyu.app.setinfo.manager.CacheManager;
import com.velrivex.youyu.app.setinfo.model.WeiboBindResult;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * 设置界面
 */
@Route(path = "/SetInfo/Activity/SettingActivity")
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Access token passed with each server request; readIntentData sets it from the intent bundle
     * or, failing that, from preferences.
     */
    private String token;
    /**
     * Id of the current user, sent with each request next to token; it is restored from the saved
     * state, but readIntentData may overwrite it in onCreate.
     */
    private String userId;
    private TextView weChatStateText;
    private TextView cacheSizeText;
    private TextView phoneReceiverText;
    private TextView exitText;
    private String phoneNumber;
    /**
     * Shown by startWeChatLogin while WeChat authorization is pending; ActionReceiver dismisses it
     * on success, denial or error.
     */
    private MaterialProgressDialog loadingDialog;
    /**
     * Server bind state for WeChat; onClick starts authorization when it is "0", and
     * refreshBindViews shows it as bound only when it is "1".
     */
    private String weChatStatus = "0";
    private TextView updatePswText;
    private TextView blackListText;
    private RelativeLayout cacheCleanerLayout;
    /**
     * Text from CacheManager.getCacheSize; onClick checks it for a "0M" prefix to decide whether
     * there is anything to clear.
     */
    private String cacheSize;
    private ProgressBar progressBar;
    private TextView preferenceText;
    private TextView zhiFuBaoText;
    /**
     * 广播接收器
     */
    private ActionReceiver actionReceiver;

    /**
     * Raw response text from getBindInfo, written on the io thread and parsed on the main thread
     * in loadBindInfo; the value "-100" is treated as a failed fetch.
     */
    private String phoneResult;//绑定手机和微信的结果

    /**
     * Written by the WeChat unbind, WeChat bind and logout requests and saved under the "code"
     * key; the consumers read the emitted value rather than this field.
     */
    private String lastResult;//最近一次接口请求的结果

    /**
     * Alipay bind state, "1" when bound; onZhiFuBaoBound sets it to "1" locally when the
     * BandZhiFuBaoSuccess broadcast arrives.
     */
    private String zhiFuBaoStatus = "0";

    private TextView weiboText;

    /**
     * Weibo bind state, "1" when bound; set by loadBindInfo, bindWeibo and the unbind dialog.
     */
    private String weiboStatus = "0";

    /**
     * Nickname shown in the Weibo row while weiboStatus is "1"; filled by loadBindInfo or by a
     * successful bindWeibo.
     */
    private String weiboName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores seven string fields after recreation; the Alipay and Weibo states are not in
        // the bundle and keep their defaults until loadBindInfo returns. Keys must match
        // onSaveInstanceState, where lastResult is stored as "code" and phoneResult as
        // "getPhoneResult".
        if (savedInstanceState != null) {
            token = savedInstanceState.getString("token");
            userId = savedInstanceState.getString("userId");
            lastResult = savedInstanceState.getString("code");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            weChatStatus = savedInstanceState.getString("weChatStatus");
            phoneResult = savedInstanceState.getString("getPhoneResult");
            cacheSize = savedInstanceState.getString("cacheSize");
        }
        setContentView(R.layout.activity_setting);
        StatusBarHelper.setStatusBar(this);
        // readIntentData sets userId and token before loadBindInfo sends them, and initViews must
        // find the views before bindListeners attaches listeners and before the bind-info callback
        // writes into them.
        readIntentData();
        initViews();
        bindListeners();
        // Registered before loading so the WeChat, cache and Alipay broadcasts are caught;
        // onDestroy unregisters it.
        registerActionReceiver();
        // Without a network the bind rows keep their layout defaults and only a toast appears;
        // loadBindInfo repeats the same check itself.
        boolean isNetworkAvaiable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvaiable) {
            loadBindInfo();
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these seven values survive recreation; the keys must stay in step with the ones
        // read back in onCreate.
        outState.putString("token", token);
        outState.putString("userId", userId);
        outState.putString("code", lastResult);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("weChatStatus", weChatStatus);
        outState.putString("getPhoneResult", phoneResult);
        outState.putString("cacheSize", cacheSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Weibo single sign-on handler held statically by
        // WeiboShareHelper so a login started from the Weibo row can finish; it is skipped while
        // no handler is set.
        if (WeiboShareHelper.ssoHandler != null) {
            WeiboShareHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cacheSizeText = (TextView) findViewById(R.id.tv_show_cache);
        // If measuring the cache throws, the size text keeps its layout default and cacheSize
        // keeps its previous value, which is null on a fresh start.
        try {
            cacheSize = CacheManager.getCacheSize(this);
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        cacheCleanerLayout = (RelativeLayout) findViewById(R.id.rl_cache_cleaner);
        exitText = (TextView) findViewById(R.id.rl_exit);
        updatePswText = (TextView) findViewById(R.id.rl_item_update_psw);
        blackListText = (TextView) findViewById(R.id.rl_black_list);
        phoneReceiverText = (TextView) findViewById(R.id.tv_show_number);
        weChatStateText = (TextView) findViewById(R.id.tv_wechat_state);
        preferenceText = (TextView) findViewById(R.id.rl_preference);
        zhiFuBaoText = (TextView) findViewById(R.id.tv_zhi_state);
        weiboText = (TextView) findViewById(R.id.rl_weibo_tv);
        // Created once here and reused by startWeChatLogin and ActionReceiver; releaseViews drops
        // the reference in onDestroy.
        loadingDialog = new MaterialProgressDialog(this, "", false);
    }

    private void bindListeners() {
        // Every clickable row goes to the single onClick, which tells them apart by view id.
        exitText.setOnClickListener(this);
        updatePswText.setOnClickListener(this);
        weChatStateText.setOnClickListener(this);
        blackListText.setOnClickListener(this);
        cacheCleanerLayout.setOnClickListener(this);
        preferenceText.setOnClickListener(this);
        zhiFuBaoText.setOnClickListener(this);
        weiboText.setOnClickListener(this);
        // Called from here so the toolbar is configured only after initViews has looked it up.
        setupToolbar();
    }

    /**
     * Takes userId and token from one of two sources. When the launching intent carries a "data"
     * bundle, the user bean and token from it are also written to preferences; otherwise userId
     * comes from a plain "userId" extra, its stored user record is written back to preferences,
     * and the token is read from preferences with an empty-string default.
     */
    private void readIntentData() {
        Intent baseIntent = getIntent();
        Bundle data = baseIntent.getBundleExtra("data");
        if (data != null) {
            UserInfoTableBean userInfoTableBean = data.getParcelable("userInfoTableBean");
            if (userInfoTableBean != null) {
                userId = userInfoTableBean.getUserId();
                PreferenceUtils.putString2(this, "user_info", JsonUtil.toJson(userInfoTableBean));
                PreferenceUtils.putString2(this, "user_id", userId);
            }
            // Bundle.getString gives null when there is no "token" key, and that null is what gets
            // passed on to preferences.
            token = data.getString("token");
            PreferenceUtils.putString2(this, "access_token", token);
        } else {
            userId = getIntent().getStringExtra("userId");
            // The repository is queried only when AppUtil.allNotEmpty accepts userId; if no record
            // is found, the stored "user_info" value is left as it was.
            if (AppUtil.allNotEmpty(userId)) {
                UserInfoTableBean userInfo = UserInfoRepository.getInstance().loadUserInfo(userId);
                if (userInfo != null) {
                    PreferenceUtils.putString2(this, "user_info", JsonUtil.toJson(userInfo));
                }
            }
            token = PreferenceUtils.getString2(this, "access_token", "");
        }
    }

    private void setupToolbar() {
        toolbar.setTitle("设置");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is removed from ActivityStack before it finishes so the stack no
                // longer lists it.
                ActivityStack.remove(SettingActivity.this);
                finish();
            }
        });
    }

    /**
     * Click gates for the Weibo, WeChat and Alipay rows, where true means a tap is accepted.
     * onClick sets a row's flag to false on entry, and the flow it starts sets the flag back to
     * true on success, failure, cancel or the dialog's cancel button.
     */
    boolean weiboBusy = true;
    boolean wechatBusy = true;
    boolean zhiFuBaoBusy = true;

    /**
     * Dispatches by view id. Navigation rows open their screens directly, logout first checks the
     * network, the cache row clears only when there is something to clear, and the three bind rows
     * act only while their flag is true, then either start binding (status "0") or open an unbind
     * dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_item_update_psw) {
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            // UpdatePasswordActivity receives the user id in the "userId" extra.
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (id == R.id.rl_black_list) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else if (id == R.id.rl_preference) {
            startActivity(new Intent(this, PreferenceActivity.class));
        } else if (id == R.id.rl_exit) {
            boolean isNetworkAvaiable = NetworkUtils.isNetworkAvailable(this);
            if (isNetworkAvaiable) {
                showLogoutDialog();
            } else {
                ToastUtil.showNoNetwork(this);
            }
        } else if (id == R.id.tv_wechat_state) {
            if (wechatBusy) {
                wechatBusy = false;
                // A status of "0" starts authorization, and any other value opens the unbind
                // dialog. startWeChatLogin resets wechatBusy itself before it returns, while the
                // dialog resets it from its buttons or its request callbacks.
                boolean isWeChatBound = "0".equals(weChatStatus);
                if (isWeChatBound) {
                    startWeChatLogin();
                } else {
                    showUnbindWeChatDialog();
                }
            }
        } else if (id == R.id.rl_cache_cleaner) {
            // A size text such as "0M" counts as empty, so the row is disabled and nothing is
            // cleared. Otherwise the size text is hidden and the progress bar takes its place.
            if (cacheSize.startsWith("0M")) {
                cacheCleanerLayout.setEnabled(false);
            } else {
                cacheSizeText.setVisibility(View.GONE);
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The clear runs on the main thread about 100 ms later; the CACHE_SUCCESS
                // broadcast that follows reaches ActionReceiver, which hides the progress bar,
                // shows "0M" and disables the row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.clearCache(SettingActivity.this.getBaseContext());
                        sendBroadcast(new Intent("CACHE_SUCCESS"));
                    }
                }, 100L);
            }
        } else if (id == R.id.tv_zhi_state) {
            if (zhiFuBaoBusy) {
                zhiFuBaoBusy = false;
                // When unbound, a "zhiFuBao" broadcast is sent (this screen's receiver does not
                // listen for it) and the flag is reset at once; a later BandZhiFuBaoSuccess
                // broadcast marks Alipay bound through onZhiFuBaoBound.
                if ("0".equals(zhiFuBaoStatus)) {
                    Intent intent = new Intent("zhiFuBao");
                    sendBroadcast(intent);
                    zhiFuBaoBusy = true;
                } else {
                    showUnbindZhiFuBaoDialog();
                }
            }
        } else if (id == R.id.rl_weibo_tv) {
            if (weiboBusy) {
                weiboBusy = false;
                if ("0".equals(weiboStatus)) {
                    // The login reports back through this callback. Success hands the Weibo uid
                    // and name to bindWeibo, which resets weiboBusy when its request ends, and
                    // cancel or failure reset the flag here. The login activity's result reaches
                    // the handler through onActivityResult.
                    WeiboShareHelper.login(this, new WeiboShareHelper.WeiboAuthCallback() {
                        @Override
                        public void onSuccess2(String userId, String userName) {
                            bindWeibo(userId, userName);
                        }

                        @Override
                        public void onCancel() {
                            weiboBusy = true;
                        }

                        @Override
                        public void onFailure2() {
                            weiboBusy = true;
                            ToastUtil.showShort(SettingActivity.this, "微博绑定失败");
                        }
                    });
                } else {
                    showUnbindWeiboDialog();
                }
            }
        }
    }

    /**
     * 获取微信手机状态
     */
    private void loadBindInfo() {
        // The network is checked here as well as in onCreate. The request runs on the io thread,
        // stores the raw response in phoneResult and emits the tag "101", which the main thread
        // handles by parsing that field. The emitter never completes, so the empty completion
        // Action never runs.
        final boolean isNetworkAvaiable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvaiable) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    phoneResult = UserApi.getBindInfo("获取绑定手机和微信", userId, token);
                    e.onNext("101");//101为获取绑定微信手机号码的状态码
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            switch (s) {
                                case "101":
                                    // A response of "-100" only shows a failure toast; anything
                                    // else is parsed as a JSON object with a "code" field.
                                    if (phoneResult.equals("-100")) {
                                        ToastUtil.showShort(SettingActivity.this, "拉取手机号和微信状态失败");
                                    } else {
                                        // A parse error or a missing key throws out of this
                                        // consumer; RxJava then passes it to the error consumer
                                        // below, which only prints it, so the rows keep their
                                        // previous state.
                                        JSONObject jsonObject = new JSONObject(phoneResult);
                                        String code = jsonObject.getString("code");
                                        if (code.equals("0")) {
                                            JSONObject object = jsonObject.getJSONObject("data");
                                            phoneNumber = object.getString("phone_num");
                                            weChatStatus = object.getString("union");
                                            zhiFuBaoStatus = object.getString("alipay");
                                            weiboStatus = object.getString("weibo");
                                            weiboName = object.getString("weiboName");
                                            StringBuilder phoneNumBuilder = new StringBuilder();
                                            // Masks the middle of numbers longer than 7
                                            // characters, keeping the first 3 characters and
                                            // everything from index 7 on. For example
                                            // "13812345678" becomes "138" + "****" + "5678" =
                                            // "138****5678", and an 8-character "12345678" becomes
                                            // "123****8". Numbers of 7 characters or fewer are
                                            // shown unmasked.
                                            if (phoneNumber.length() > 7) {
                                                String numberSubstring1 = phoneNumber.substring(0, 3);
                                                String numberSubstring2 = phoneNumber.substring(7, phoneNumber.length());
                                                phoneNumBuilder.append(numberSubstring1);
                                                phoneNumBuilder.append("****");
                                                phoneNumBuilder.append(numberSubstring2);
                                            } else {
                                                phoneNumBuilder.append(phoneNumber);
                                            }
                                            String formatPhoneNumber = phoneNumBuilder.toString();
                                            // phoneReceiverText is null after releaseViews, so
                                            // this check stops a response that arrives after
                                            // onDestroy from failing here.
                                            if (phoneReceiverText != null) {
                                                phoneReceiverText.setText(formatPhoneNumber);
                                            }
                                            // Repaints all three bind rows from the status fields
                                            // just set.
                                            refreshBindViews();
                                        } else if ("2001".equals(code)) {
                                            ToastUtil.showShort(SettingActivity.this, "身份验证失败，请重新登录");
                                        }
                                    }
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
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    /**
     * Repaints the three bind rows from weChatStatus, zhiFuBaoStatus and weiboStatus. Only "1"
     * counts as bound; any other value gives the unbound style and text. The null checks let it
     * run after releaseViews has cleared the view fields.
     */
    private void refreshBindViews() {
        if (weChatStateText != null) {
            if (weChatStatus.equals("1")) {
                weChatStateText.setVisibility(View.VISIBLE);
                weChatStateText.setBackgroundResource(R.drawable.text_bg_view);
                weChatStateText.setTextColor(Color.parseColor("#969696"));
                weChatStateText.setText("取消绑定");
            } else {
                weChatStateText.setVisibility(View.VISIBLE);
                weChatStateText.setBackgroundResource(R.drawable.text_bg_view_red);
                weChatStateText.setTextColor(Color.parseColor("#ff3d55"));
                weChatStateText.setText("去绑定");
            }
        }
        if (zhiFuBaoText != null) {
            if ("1".equals(zhiFuBaoStatus)) {
                zhiFuBaoText.setVisibility(View.VISIBLE);
                zhiFuBaoText.setBackgroundResource(R.drawable.text_bg_view);
                zhiFuBaoText.setTextColor(Color.parseColor("#969696"));
                zhiFuBaoText.setText("已授权");
            } else {
                zhiFuBaoText.setVisibility(View.VISIBLE);
                zhiFuBaoText.setBackgroundResource(R.drawable.text_bg_view_green);
                zhiFuBaoText.setTextColor(Color.parseColor("#008cee"));
                zhiFuBaoText.setText("未授权");
            }
        }
        if (weiboText != null) {
            if ("1".equals(weiboStatus)) {
                // While bound, the Weibo row shows the nickname; when unbound it falls back to the
                // hint text.
                weiboText.setText(weiboName);
            } else {
                weiboText.setText("授权的微博在个人主页上显示");
            }
        }
    }

    /**
     * Asks for confirmation, then sends the unbind request on the io thread. On code "0" the
     * WeChat state becomes "0" and the rows are repainted; codes 1008, 1013, 1012 and 1026 get
     * their own toasts and anything else a generic one. The cancel button, the no-network branch
     * and the result and error callbacks all set wechatBusy back to true.
     */
    private void showUnbindWeChatDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("解绑提醒")
                .setMessage("您确定要解绑微信账号吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the network check, so when there is no network
                        // only the toast remains.
                        dialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable(SettingActivity.this)) {
                            Flowable.create(new FlowableOnSubscribe<String>() {
                                @Override
                                public void subscribe(FlowableEmitter<String> e) throws Exception {
                                    // The code string is kept in lastResult and also emitted to
                                    // the main-thread consumer, which switches on the emitted
                                    // value.
                                    lastResult = UserApi.unbindWeChat("微信解绑", userId, token);
                                    e.onNext(lastResult);
                                }
                            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String code) throws Exception {
                                            switch (code) {
                                                case "0":
                                                    weChatStatus = "0";
                                                    refreshBindViews();
                                                    break;
                                                case "1008":
                                                    ToastUtil.showShort(SettingActivity.this, "用户不存在");
                                                    break;
                                                case "1013":
                                                    ToastUtil.showShort(SettingActivity.this, "用户被封停");
                                                    break;
                                                case "1012":
                                                    ToastUtil.showShort(SettingActivity.this, "微信未关联");
                                                    break;
                                                case "1026": {
                                                    ToastUtil.showShort(SettingActivity.this, "无法解绑微信");
                                                    break;
                                                }
                                                default:
                                                    ToastUtil.showShort(SettingActivity.this, "微信解绑失败");
                                                    break;
                                            }
                                            wechatBusy = true;
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                            wechatBusy = true;
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            wechatBusy = true;
                                        }
                                    });
                        } else {
                            ToastUtil.showNoNetwork(SettingActivity.this);
                            wechatBusy = true;
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                wechatBusy = true;
            }
        }).show();
    }


    /**
     * 请求微信授权
     */
    private void startWeChatLogin() {
        // Starts WeChat authorization when a network is present and the WeChat package is
        // installed. It shows the loading dialog, broadcasts START_WE_CHAT with type 0, and sends
        // a SendAuth request for the snsapi_userinfo scope. The auth code comes back later as a
        // WX_SUCCESS broadcast, and ActionReceiver passes it to bindWeChat.
        if (NetworkUtils.isNetworkAvailable(this)) {
            boolean ishave = isWeChatInstalled(this);
            if (ishave) {
                loadingDialog.show();
                Intent intent = new Intent("START_WE_CHAT");
                intent.putExtra("type", 0);
                sendBroadcast(intent);
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                api.sendReq(req);
            } else {
                ToastUtil.showShort(this, "请先安装微信");
            }
        } else {
            ToastUtil.showNoNetwork(this);
        }
        // Reached on all three branches right after the request is sent, so the flag guards only
        // this call and not the wait for the auth reply.
        wechatBusy = true;
    }

    /**
     * Scans the installed package list and returns true on the first entry whose packageName
     * equals the name in the loop; a null list or a list without a match gives false.
     */
    public boolean isWeChatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(5);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerActionReceiver() {
        // Listens for the WeChat results (WX_SUCCESS, ERR_AUTH_DENIED, WX_ERROR), the
        // CACHE_SUCCESS signal this screen sends after clearing, and BandZhiFuBaoSuccess. Passing
        // AppUtil.BROADCAST_PERMISSION limits delivery to senders that hold that permission, and
        // the null handler makes onReceive run on the main thread.
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WX_SUCCESS");
        intentFilter.addAction("ERR_AUTH_DENIED");
        intentFilter.addAction("WX_ERROR");
        intentFilter.addAction("CACHE_SUCCESS");
        intentFilter.addAction("BandZhiFuBaoSuccess");
        registerReceiver(actionReceiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before releaseViews nulls the views, because onReceive uses
        // loadingDialog, progressBar and cacheSizeText directly.
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        releaseViews();
    }

    /**
     * Drops the view and dialog references when the screen is destroyed; refreshBindViews and the
     * bind-info callback null-check the fields they touch, so they can still run afterwards.
     */
    private void releaseViews() {
        toolbar = null;
        loadingDialog = null;
        weChatStateText = null;
        updatePswText = null;
        blackListText = null;
        phoneReceiverText = null;
        cacheCleanerLayout = null;
        exitText = null;
        preferenceText = null;
        zhiFuBaoText = null;
        cacheSizeText = null;
        progressBar = null;
    }

    /**
     * Handles the broadcasts registered in registerActionReceiver on the main thread by updating
     * the loading dialog, the cache row or the Alipay state.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WX_SUCCESS".equals(action)) {
                // The auth code from the "code" extra goes to bindWeChat, and the loading dialog
                // is dismissed right away rather than after the bind request finishes.
                String code = intent.getStringExtra("code");
                bindWeChat(code);//绑定微信
                loadingDialog.dismiss();
            } else if ("ERR_AUTH_DENIED".equals(action)) {
                // For denial and error the dialog is dismissed only if it is still showing; error
                // also shows a long toast, while denial shows nothing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if ("WX_ERROR".equals(action)) {//微信授权失败
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLong(SettingActivity.this, "微信授权失败");
            } else if ("CACHE_SUCCESS".equals(action)) {
                // Brings back the size text that onClick hid, shows "0M" and disables the row so
                // another tap cannot start a second clear.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    cacheSizeText.setVisibility(View.VISIBLE);
                }
                cacheCleanerLayout.setEnabled(false);
                cacheSizeText.setText("0M");
            }
            // A separate if rather than else-if, but an intent has a single action, so only one of
            // all these branches can match.
            if ("BandZhiFuBaoSuccess".equals(action)) {
                onZhiFuBaoBound();
            }
        }
    }

    /**
     * 退出登陆
     */
    private void showLogoutDialog() {
        // On confirm, sends the logout request on the io thread. Code "0" broadcasts USER_LOGOUT,
        // clears CacheUtil, calls ActivityStack.finishAll and finishes this screen; any other code
        // is shown in a toast, for example "登出失败,错误码1008" for code 1008. onClick checks the
        // network before opening this dialog, and it is not checked again here.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("退出提醒").setMessage("您确定要退出该账号吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> e) throws Exception {
                        lastResult = UserApi.logout(" 退出登陆", userId, token);
                        e.onNext(lastResult);
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String code) throws Exception {
                                switch (code) {
                                    case "0":
                                        sendBroadcast(new Intent("USER_LOGOUT"));
                                        CacheUtil.clear();
                                        ActivityStack.finishAll();
                                        finish();
                                        break;
                                    default:
                                        ToastUtil.showShort(SettingActivity.this, "登出失败,错误码" + code);
                                        break;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed request is only printed: no toast appears and the
                                // screen stays open.
                                throwable.printStackTrace();
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                            }
                        });

            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Marks Alipay as bound on the strength of the BandZhiFuBaoSuccess broadcast alone, without
     * asking the server, and repaints the rows.
     */
    private void onZhiFuBaoBound() {
        zhiFuBaoStatus = "1";
        refreshBindViews();
    }

    /**
     * Follows the same steps as the WeChat unbind: confirm, check the network, send the request on
     * the io thread, and on code "0" set zhiFuBaoStatus to "0" and repaint. Codes 1008 and 1013
     * have their own toasts and others a generic one. The cancel button, the no-network branch and
     * the result, error and completion callbacks each set zhiFuBaoBusy back to true.
     */
    private void showUnbindZhiFuBaoDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("解绑提醒").setMessage("您确定要解绑支付宝账号吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (NetworkUtils.isNetworkAvailable(SettingActivity.this)) {
                    Flowable.create(new FlowableOnSubscribe<String>() {
                        @Override
                        public void subscribe(FlowableEmitter<String> e) throws Exception {
                            String code = AlipayApi.unbindAlipay(userId, token);
                            e.onNext(code);
                        }
                    }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String code) throws Exception {
                                    switch (code) {
                                        case "0":
                                            zhiFuBaoStatus = "0";
                                            refreshBindViews();
                                            break;
                                        case "1008":
                                            ToastUtil.showShort(SettingActivity.this, "用户不存在");
                                            break;
                                        case "1013":
                                            ToastUtil.showShort(SettingActivity.this, "用户被封停");
                                            break;
                                        default:
                                            ToastUtil.showShort(SettingActivity.this, "支付宝解绑失败");
                                            break;
                                    }
                                    zhiFuBaoBusy = true;
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                    zhiFuBaoBusy = true;
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {
                                    zhiFuBaoBusy = true;
                                }
                            });
                } else {
                    ToastUtil.showNoNetwork(SettingActivity.this);
                    zhiFuBaoBusy = true;
                }

            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                zhiFuBaoBusy = true;
            }
        }).show();
    }

    /**
     * Sends the WeChat auth code to the server on the io thread. On code "0" the state becomes
     * "1", the rows are repainted and a success toast is shown; 1008, 1013, 1011 and 1025 map to
     * their own toasts and anything else to a generic failure. It leaves wechatBusy alone, since
     * startWeChatLogin has already reset it. Inside the consumer, the parameter code is the
     * response code and hides the auth code of the same name.
     */
    private void bindWeChat(final String code) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    lastResult = UserApi.bindWeChat("微信绑定", userId, code, token);
                    e.onNext(lastResult);
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String code) throws Exception {
                            switch (code) {
                                case "0":
                                    weChatStatus = "1";
                                    refreshBindViews();
                                    ToastUtil.showShort(SettingActivity.this, "微信绑定成功");
                                    break;
                                case "1008":
                                    ToastUtil.showShort(SettingActivity.this, "用户不存在");
                                    break;
                                case "1013":
                                    ToastUtil.showShort(SettingActivity.this, "用户被封停");
                                    break;
                                case "1011":
                                    ToastUtil.showShort(SettingActivity.this, "您已绑定微信");
                                    break;
                                case "1025": {
                                    ToastUtil.showShort(SettingActivity.this, "微信已被绑定");
                                    break;
                                }
                                default:
                                    ToastUtil.showShort(SettingActivity.this, "微信绑定失败");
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
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    /**
     * Binds the Weibo uid and nickname from the login callback on the io thread. A null result
     * emits nothing and only completes, so in that case the completion Action is what resets
     * weiboBusy. The numeric result code is compared as text: 0 becomes "0", which stores and
     * shows the nickname and marks Weibo bound, and 1032 shows the wait-and-retry toast only when
     * the result has an empty message. Other codes only reset the flag.
     */
    private void bindWeibo(final String uid, final String name) {
        Flowable.create(new FlowableOnSubscribe<WeiboBindResult>() {
            @Override
            public void subscribe(FlowableEmitter<WeiboBindResult> e) throws Exception {
                WeiboBindResult result = WeiboApi.bindWeibo(userId, token, uid, name);
                if (result != null) {
                    e.onNext(result);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WeiboBindResult>() {
                    @Override
                    public void accept(WeiboBindResult result) throws Exception {
                        switch (String.valueOf(result.getCode())) {
                            case "0":
                                weiboName = result.getName();
                                weiboText.setText(weiboName);
                                weiboStatus = "1";
                                break;
                            case "1032":
                                if (TextUtils.isEmpty(result.getMessage())) {
                                    ToastUtil.showShort(SettingActivity.this, "请勿连续多次绑定微博，请一分钟后再试~");
                                }
                                break;
                        }
                        weiboBusy = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        weiboBusy = true;
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        weiboBusy = true;
                    }
                });
    }

    /**
     * On confirm, sends the unbind request on the io thread, with no network check. Only the reply
     * "0" restores the hint text and sets weiboStatus to "0"; any other reply, a null reply (which
     * just completes) or an error only resets weiboBusy, so the row keeps showing the nickname.
     */
    private void showUnbindWeiboDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("解绑提醒").setMessage("您确定要解绑微博账号吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> e) throws Exception {
                        String s = WeiboApi.unbindWeibo(userId, token);
                        if (s != null) {
                            e.onNext(s);
                        }
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if ("0".equals(s)) {
                                    if (weiboText != null) {
                                        weiboText.setText("授权的微博在个人主页上显示");
                                    }
                                    weiboStatus = "0";
                                }
                                weiboBusy = true;
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                weiboBusy = true;
                                throwable.printStackTrace();
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                weiboBusy = true;
                            }
                        });
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                weiboBusy = true;
            }
        }).show();
    }

}
