/*
 * Decides where the app goes at launch. It first saves a device id, asking for the phone-state
 * permission when needed, then compares the installed version code with the stored one. A new or
 * first version goes straight to the tutorial. An unchanged version runs an automatic login on an
 * io thread that waits splashDelay, emits one result code and completes. The main-thread consumer
 * maps that code to login flags in preferences, opens NavigationActivity, sometimes calls
 * NeteaseLogin.loginWithNetease, and finishes the splash.
 */
package com.velrivex.youyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.api.NeteaseLogin;
import com.velrivex.youyu.app.loginandregister.api.LoginApi;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.main.NavigationActivity;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds that every auto-login branch sleeps before emitting, so the splash stays at
     * least this long. It is saved in onSaveInstanceState and read back when the activity is
     * recreated.
     */
    private int splashDelay = 2000;
    /**
     * Starts from the stored value but is overwritten with "1" or "0" by the version check; the
     * stored value survives only if the package lookup throws.
     */
    private String loginFlag;
    /**
     * Kept so onDestroy can dispose the login stream. After disposal the result consumer no longer
     * runs, so a destroyed splash starts no activity.
     */
    private Disposable loginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. When the permission is already held, or on older platforms,
        // the device id is saved at once; otherwise it is saved in onRequestPermissionsResult.
        checkPhonePermission();//权限检查
        if (savedInstanceState != null) {
            splashDelay = savedInstanceState.getInt("sleepTime");
        }
        setContentView(R.layout.activity_splash);

        PreferenceUtils.putBoolean2(this, "isMyChangedPwd", false);
        loginFlag = PreferenceUtils.getString3(this, "FirstLogin");

        /*判断版本号，版本号与上次记录的不同时视为首次启动*/
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode;
            ErrorLog.logError("versionCode=" + versionCode);
            // -1 means no version has been recorded yet, and that case also clears checkIsLogin.
            int version = PreferenceUtils.getInt3(this, "oldVersion", -1);
            if (version == -1) {
                PreferenceUtils.putBoolean2(this, "checkIsLogin", false);
            }

            // Only an exact match takes the auto-login path. For example, stored 12 and installed
            // 13 sets the flag to "0", records 13 and shows the tutorial; the next launch with 13
            // takes the login path.
            if (version == versionCode) {
                loginFlag = "1";
            } else {
                loginFlag = "0";
                PreferenceUtils.putInt2(this, "oldVersion", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        //判断是否是第一次登录
        if ("1".equals(loginFlag)) {
            // 首页启动初始化
            loginDisposable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    // The checks emit checkFail when auto login is off or the stored user id or
                    // token is empty, and "-2" without a network. They emit "-1" when the login
                    // call returns "-100" or the JSON reply has no code. Otherwise they emit the
                    // server's code string.
                    boolean auto_flag = PreferenceUtils.getBoolean2(SplashActivity.this, "isActive");
                    if (auto_flag) {
                        String userId = PreferenceUtils.getString3(SplashActivity.this, "userId");
                        String token = PreferenceUtils.getString3(SplashActivity.this, "access_token");
                        if (userId != null && userId.length() > 0 && token != null && token.length() > 0) {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                // This network call blocks, which is acceptable here only because
                                // subscribe runs on Schedulers.io.
                                String result = LoginApi.accountSecondLogin("SplashActivity_login", userId, token);
                                if (!"-100".equals(result)) {
                                    // A reply that is not valid JSON throws here, and the
                                    // exception goes to the error consumer instead of onNext.
                                    JSONObject jsObj = new JSONObject(result);
                                    if (!jsObj.isNull("code")) {
                                        String code = jsObj.getString("code");

                                        // Each branch sleeps after its own work, so the delay adds
                                        // to the login time: a 700 ms login with a 2000 ms delay
                                        // keeps the splash about 2700 ms.
                                        SystemClock.sleep(splashDelay);

                                        e.onNext(code);
                                    } else {
                                        SystemClock.sleep(splashDelay);
                                        e.onNext("-1");
                                    }
                                } else {
                                    SystemClock.sleep(splashDelay);
                                    e.onNext("-1");
                                }
                            } else {
                                SystemClock.sleep(splashDelay);
                                e.onNext("-2");//无网络
                            }
                        } else {
                            SystemClock.sleep(splashDelay);
                            e.onNext("checkFail");
                        }
                    } else {
                        SystemClock.sleep(splashDelay);
                        e.onNext("checkFail");
                    }
                    // On every path that does not throw, exactly one value precedes completion, so
                    // the result consumer runs once per launch.
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        // Results are observed on the main thread, so the consumer can start
                        // activities and show toasts directly.
                        @Override
                        public void accept(String s) throws Exception {
                            handleLoginResult(s);
                        }

                        public void handleLoginResult(String resCode) throws Exception {
                            // checkFail replaces the stored user id with a fixed value, empties
                            // the token and clears both login flags before opening navigation and
                            // calling NeteaseLogin.loginWithNetease.
                            if ("checkFail".equals(resCode)) {
                                PreferenceUtils.putString2(SplashActivity.this, "userId", "circle_t");
                                PreferenceUtils.putString2(SplashActivity.this, "access_token", "");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);

                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);
                            } else if ("0".equals(resCode)) {
                                // Only code "0" sets both flags to true, and it skips
                                // NeteaseLogin.loginWithNetease.
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", true);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", true);
                                LogUtils.log("SplashActivity", "自动登录成功");
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);

                            } else if ("-1".equals(resCode)) {
                                // Codes -1, 1001, 1008, 1013, 1017, 2000, 2001 and 7001 all clear
                                // both flags, open navigation and call
                                // NeteaseLogin.loginWithNetease. They differ in their log text and
                                // in the toasts that 1013, 2001 and 7001 show.
                                LogUtils.log("SplashActivity", "自动登录失败");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("1001".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,用户id为空");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false); //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("1008".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,用户不存在");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("1013".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,账户被封停");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                ToastUtil.showShort(SplashActivity.this, "您的账号被封停了");
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("1017".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,设备类型错误");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("2000".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,token为空");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);

                            } else if ("2001".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,token错误");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);
                                ToastUtil.showShort(SplashActivity.this, "身份验证失败，请重新登录");


                            } else if ("7001".equals(resCode)) {
                                LogUtils.log("SplashActivity", "自动登录失败,不支持接口版本");
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                                NeteaseLogin.loginWithNetease(SplashActivity.this);
                                ToastUtil.showShort(SplashActivity.this, "身份验证失败，请重新登录");

                            } else if ("-2".equals(resCode)) {
                                // No network records no_net and clears auto_log_flag, but it
                                // leaves checkIsLogin untouched and skips the login call.
                                PreferenceUtils.putBoolean2(SplashActivity.this, "no_net", true);
                                PreferenceUtils.putBoolean2(SplashActivity.this, "auto_log_flag", false);
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);

                            } else {
                                // Any code not listed clears only checkIsLogin and opens
                                // navigation without the login call.
                                PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);  //自动登陆失败
                                LogUtils.log("SplashActivity", "自动登录失败");
                                Intent navigationActivity = new Intent(SplashActivity.this, NavigationActivity.class);
                                startActivity(navigationActivity);
                            }
                            // Every code, listed or not, finishes the splash so that Back does not
                            // return to it.
                            SplashActivity.this.finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleLoginError(throwable);
                        }

                        // An error (e.g. a reply that is not JSON) leaves like an unlisted code,
                        // so the splash does not stay on screen.
                        public void handleLoginError(Throwable error) throws Exception {
                            // Unlike the code branches, this path leaves auto_log_flag unchanged
                            // and makes no login call.
                            error.printStackTrace();
                            PreferenceUtils.putBoolean2(SplashActivity.this, "checkIsLogin", false);
                            startActivity(new Intent(SplashActivity.this, NavigationActivity.class));
                            SplashActivity.this.finish();
                        }
                    }, new Action() {
                        // Completion needs no work, because the value consumer has already
                        // finished the activity.
                        @Override
                        public void run() throws Exception {

                        }
                    });

        } else {

            //如果第一次登陆就跳转到引导页
            Intent tutorialActivity = new Intent(SplashActivity.this, VPActivity.class);
            // A changed version goes to the tutorial with no login attempt and no delay.
            startActivity(tutorialActivity);
            this.finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sleepTime", splashDelay);
    }


    @Override
    protected void onDestroy() {
        // This is null when the tutorial branch ran, because no stream was created there.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 101, the one checkPhonePermission uses, saves the device id on
        // success. A denial does nothing, and the splash continues without an id.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                if (requestCode == 101) {
                    saveDeviceToken();//保存设备
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    //申请电话权限
    private void checkPhonePermission() {
        // On older platforms the permission is granted at install, so the id is saved directly.
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
                saveDeviceToken();//保存设备
            } else {//申请权限
                PermissionHelper.requestPermissions(this, 101, new String[]{"android.permission.READ_PHONE_STATE"});
            }
        } else {
            saveDeviceToken();//保存设备
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void saveDeviceToken() {
        // The id starts empty, so an empty id is stored when the telephony service is unavailable.
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE); //获取电话管理
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }
        // The preference survives restarts, while the static ApiClient.deviceId field holds the id
        // only for this process.
        PreferenceUtils.putString2(this, "DEVICE_TOKEN", deviceId);
        ApiClient.deviceId = deviceId;
    }

}
