/*
 * Password sign-in screen opened by router path: it collects a phone number and password, reads
 * device identifiers once the phone-state permission allows, and sends the encrypted password to
 * the login API off the main thread. onCreate wires everything in a fixed order (views, listeners
 * plus device helper, permission check, toolbar, text watchers), and later steps use fields that
 * earlier ones set. A login click checks the network, stores the phone number, then starts one
 * request, guarded by loginEnabled until a result, error or completion arrives. The server code
 * then picks a login broadcast that closes all tracked activities, a temporary tip, a
 * blocked-account dialog or a toast.
 */
package com.velrivex.youyu.app.loginandregister.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.app.loginandregister.DeviceInfo;
import com.velrivex.youyu.app.loginandregister.R;
import com.velrivex.youyu.app.loginandregister.StampTimeFetcher;
import com.velrivex.youyu.app.loginandregister.api.LoginApi;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.util.AesUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import org.json.JSONObject;

/**
 * Registered under this path so other screens can open it through ARouter by path instead of by
 * class.
 */
@Route(path = "/loginAndRegister/Activity/LoginByIdActivity")
public class LoginByIdActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView ivPhoneClear;
    private EditText etPhoneNum;
    private ImageView ivPswClear;
    private EditText etInputPsw;
    private TextView tvForgetPsw;
    private Button btnLogin;
    /**
     * Launch mode from the "type" extra: -1 when absent, 1 prefills the phone from the intent, any
     * other value falls back to the stored number. It is not put in the saved state, so after
     * recreation it keeps its default 0.
     */
    private int type;

    /**
     * Gate for showTip: cleared while a tip is animating and set again by the tip view's finish
     * listener, so a second tip is dropped rather than overlapping; kept across recreation.
     */
    private boolean canShowTip = true;
    /**
     * Device values start empty so a login can still send them when the permission is denied or
     * not yet answered.
     */
    private String deviceId = "";       //手机设备id
    private String deviceMac = "";
    private String deviceSerial = "";
    private String phoneNum = "";

    private TopAssistTextView tvTipAssist;
    private DeviceInfo deviceInfoHelper;
    /**
     * True when no login request is in flight; a click only starts a request while this is set.
     */
    private boolean loginEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_by_id);
        StatusBarHelper.setStatusBar(this);
        if (savedInstanceState != null) {
            // Recreation path: restores the tip gate and the phone number instead of reading the
            // intent again.
            canShowTip = savedInstanceState.getBoolean("");
            phoneNum = savedInstanceState.getString("intentPhone");
        } else {
            Intent mIntent = getIntent();
            type = mIntent.getIntExtra("type", -1);

            // Type 0 only logs; the phone field is then filled from preferences in initListeners.
            if (type == 0) {
                LogUtils.log(null, "intentPhone == null");
            } else if (type == 1) {
                phoneNum = getIntent().getStringExtra("phoneNum");
            }
        }
        bindViews();
        // 设置控件监听
        initListeners();
        checkPhonePermission();
        initToolbar();

        // 设置登录按钮不可点击
        btnLogin.setAlpha(0.5f);
        // Starts disabled because both fields may be empty; the watchers below enable it only when
        // both have text.
        btnLogin.setEnabled(false);

        // These watchers are added after initListeners has already prefilled the phone field, so
        // that prefill triggers none of them; this is why initListeners shows the phone clear icon
        // itself.
        bindClearButton(etPhoneNum, ivPhoneClear);
        bindClearButton(etInputPsw, ivPswClear);
        bindLoginButtonState(etPhoneNum, etInputPsw, btnLogin);

        etPhoneNum.setFocusable(true);
        etPhoneNum.setFocusableInTouchMode(true);
        etPhoneNum.requestFocus();
        // Keeps the keyboard shown so typing into the focused phone field can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("", canShowTip);
        outState.putString("intentPhone", phoneNum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * Drops view and helper references after destroy; showTip and the permission callbacks test
     * for null so late callbacks do nothing.
     */
    private void releaseViews() {
        toolbar = null;
        ivPhoneClear = null;
        etPhoneNum = null;
        ivPswClear = null;
        etInputPsw = null;
        tvForgetPsw = null;
        btnLogin = null;
        deviceInfoHelper = null;
        tvTipAssist = null;
    }

    /**
     * 与布局xml文件绑定实例对象
     */
    private void bindViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        ivPhoneClear = (ImageView) findViewById(R.id.iv_phone_clear);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        ivPswClear = (ImageView) findViewById(R.id.iv_psw_clear);
        etInputPsw = (EditText) findViewById(R.id.et_input_psw);
        tvForgetPsw = (TextView) findViewById(R.id.tv_forget_psw);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvTipAssist = (TopAssistTextView) findViewById(R.id.tv_tip_assist);
        // Re-opens the tip gate only when the tip animation ends, which is what limits tips to one
        // at a time.
        tvTipAssist.setAnimationFinishListener(new TopAssistTextView.AnimationFinishListener() {
            @Override
            public void onAnimationFinish() {
                canShowTip = true;
            }
        });
    }

    /**
     * 设置组件监听方法
     */
    private void initListeners() {
        ivPhoneClear.setOnClickListener(this);
        ivPswClear.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // Created here, before any device value is read.
        deviceInfoHelper = new DeviceInfo(this);

        // Intent number wins for type 1; otherwise the number stored under "tellPhoneNum" by the
        // last login click is shown if non-empty.
        if (type == 1) {
            etPhoneNum.setText(phoneNum);
            ivPhoneClear.setVisibility(View.VISIBLE);
        } else {
            String savedPhoneNum = PreferenceUtils.getString3(this, "tellPhoneNum");
            if (savedPhoneNum != null && savedPhoneNum.length() > 0) {
                etPhoneNum.setText(savedPhoneNum);
                ivPhoneClear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查手机权限
     */
    private void checkPhonePermission() {
        // Below Marshmallow the permission is granted at install, so device info is read straight
        // away.
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE})) {
                loadDeviceInfo();
            } else {
                // Request code 101 is what onRequestPermissionsResult matches before reading
                // device info.
                PermissionHelper.requestPermissions(this, 101, new String[]{android.Manifest.permission.READ_PHONE_STATE});
            }
        } else {
            loadDeviceInfo();
        }
    }

    /**
     * 获取设备相关信息
     */
    private void loadDeviceInfo() {
        // deviceMac holds the client type and deviceSerial the device model; these are the values
        // later sent to the login API.
        deviceId = deviceInfoHelper.getDeviceId();
        deviceMac = deviceInfoHelper.getClientType();
        deviceSerial = deviceInfoHelper.getDeviceModel();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                // The helper check skips the read if the screen was already destroyed when the
                // answer arrived.
                if (requestCode == 101 && deviceInfoHelper != null) {
                    loadDeviceInfo();
                }
            }

            @Override
            public void onFail() {
                if (requestCode == 101 && deviceInfoHelper != null) {
                    // On refusal only the device id stays empty; client type and model are still
                    // taken from the helper.
                    deviceId = "";
                    deviceMac = deviceInfoHelper.getClientType();
                    deviceSerial = deviceInfoHelper.getDeviceModel();
                }
            }
        });
    }

    /**
     * toolbar初始化
     */
    private void initToolbar() {
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);

        // 显示后退按钮
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed from the tracked stack before finishing so a later finishAll does not
                // touch it.
                ActivityStack.removeActivity(LoginByIdActivity.this);
                finish();
            }
        });
    }

    /**
     * 设置清除按钮可见性
     */
    private void bindClearButton(final EditText et, final ImageView clearBtn) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // s is the text before the edit; the final visibility is decided in onTextChanged
                // from the current text.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Hides the icon once the field is empty, for example after the icon itself
                // cleared it.
                if (et.getText().length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 手机号和密码都输入才可以按登录按钮
     */
    private void bindLoginButtonState(final EditText etPhone, final EditText etPwd, final Button loginBtn) {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Each field's watcher checks both fields, so typing into either or clearing
                // either updates the button; e.g. a phone plus an empty password leaves it
                // disabled at half opacity.
                if (etPhone.length() > 0 && etPwd.length() > 0) {
                    loginBtn.setEnabled(true);
                    loginBtn.setAlpha(1.0f);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (etPhone.length() > 0 && etPwd.length() > 0) {
                    loginBtn.setEnabled(true);
                    loginBtn.setAlpha(1.0f);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_phone_clear) {
            etPhoneNum.setText("");
        } else if (id == R.id.iv_psw_clear) {
            etInputPsw.setText("");
        } else if (id == R.id.tv_forget_psw) {
            // Forgot-password opens the phone-input screen with type 3.
            ARouter.getInstance()
                    .build("/loginAndRegister/Activity/InputPhoneNumActivity")
                    .withInt("type", 3)
                    .navigation();
        } else if (id == R.id.btn_login) {
            ErrorLog.logError("loginBtn");
            // Without a network nothing is saved or sent; only a tip is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                String phoneNum = etPhoneNum.getText().toString();
                // Saved before the request so the number is prefilled next time, whether or not
                // login succeeds.
                PreferenceUtils.putString2(this, "tellPhoneNum", phoneNum);
                String password = etInputPsw.getText().toString();
                if (etPhoneNum != null && etInputPsw != null) {
                    DisplayUtil.hideKeyboard(etPhoneNum);
                    DisplayUtil.hideKeyboard(etInputPsw);
                }
                // setPackage limits this broadcast to receivers in this app.
                sendBroadcast(new Intent("Save_telPhone").setPackage(getPackageName()).putExtra("tellPhone", phoneNum));
                // The flag is cleared after subscribing, which still comes before any reset,
                // because results are delivered later through the main thread.
                if (loginEnabled) {
                    login(phoneNum, password);
                    loginEnabled = false;
                }
            } else {
                showTip("没有网络连接，请稍后重试");
            }
        }
    }

    /**
     * 显示错误提示信息
     */
    private void showTip(String text) {
        // A tip is silently dropped while another is animating or after the views were released.
        if (tvTipAssist != null && canShowTip) {
            canShowTip = false;
            tvTipAssist.showTemporarily(text);
        }
    }

    /**
     * 登录
     *
     * @param phoneNum 手机号
     * @param password 密码
     */
    private void login(final String phoneNum, final String password) {
        ErrorLog.logError("loginUrl1");
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // The key comes from a timestamp fetched with the device id, hashed with MD5; a
                // digest string longer than 16 characters, e.g. 32, is cut to its first 16.
                long curTime = StampTimeFetcher.getStampTime(deviceId);
                String aesKey = Md5Utils.md5(Long.toString(curTime));
                if (aesKey != null && aesKey.length() > 16) {
                    aesKey = aesKey.substring(0, 16);
                }
                String aesPsw = AesUtil.encrypt(password, aesKey);

                // The API call runs on an io thread; its raw string result is emitted once, then
                // the stream completes.
                e.onNext(LoginApi.accountLogin("", phoneNum, aesPsw, deviceId, deviceMac, deviceSerial, deviceId));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                // A result equal to "-100" skips JSON parsing and only re-enables login.
                if (!"-100".equals(str)) {
                    JSONObject json = new JSONObject(str);
                    String code = json.getString("code");

                    if ("0".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        LoginBean loginBean = new LoginBean();

                        loginBean.setAcc_id(data.getString(""));
                        loginBean.setAccess_token(data.getString("access_token"));
                        // isNull is true both for a missing key and a JSON null, so the token
                        // falls back to an empty string in either case.
                        if (!data.isNull("token")) {
                            loginBean.setAcc_token(data.getString("token"));
                        } else {
                            loginBean.setAcc_token("");
                        }
                        loginBean.setUserId(data.getString(""));
                        loginBean.setIsActive("1");
                        loginBean.setIsWechat("0");
                        ToastUtil.showShort(LoginByIdActivity.this, "");

                        // The broadcast is sent before finishAll closes the tracked activities,
                        // this one included.
                        ActivityStack.sendLoginBroadcast(LoginByIdActivity.this, loginBean);
                        ActivityStack.finishAll();
                    } else if ("1005".equals(code) || "1007".equals(code)) {
                        showTip("账号或密码不正确");
                    } else if ("1013".equals(code)) {
                        showAccountBlockedDialog();
                    } else if ("1003".equals(code)) {
                        showTip("账号或密码不正确");
                    } else {
                        ToastUtil.showShort(LoginByIdActivity.this, "");
                    }
                }
                // Reset on every delivered result, including "-100" and non-zero codes, so the
                // user can retry.
                loginEnabled = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                e.printStackTrace();
                // A thrown API call or JSON parse error ends the stream here, and completion never
                // runs, so login is also re-enabled here.
                loginEnabled = true;
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Completion also resets the flag after onNext has already done so; resetting
                // twice is harmless.
                loginEnabled = true;
            }
        });
    }

    /**
     * 显示账号 封停的对话框
     */
    private void showAccountBlockedDialog() {
        // Both buttons only dismiss the dialog; neither leads anywhere else.
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog
                .setTitle("")
                .setMessage("您的账号已被封停，详细原因及解封方式请在\"我\"-\"意见反馈\"中联系我们。")
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                    }
                })
                .show();
    }
}
