/*
 * Runs the phone-verification step shared by sign-up, password reset and WeChat binding. It sends
 * an SMS code with a 60-second resend countdown that can be resumed, collects the code and a
 * password, and submits them to the request that viewType selects. Every network call runs in a
 * Flowable on the io scheduler and reports back on the main thread. Fields such as registCode,
 * updatePSWCode, loginJson and weChatBindJson carry the raw server replies between those two
 * threads. A successful register or reset also logs in, broadcasts a LoginBean, closes every
 * screen held by ActivityStack, and starts a LocationHelper that uploads the user's province and
 * city. The countdown value and the last phone a code went to are kept in preferences, so
 * reopening the screen for the same number resumes the countdown instead of sending a new SMS.
 */
package com.velrivex.youyu.app.loginandregister.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.app.loginandregister.DeviceInfo;
import com.velrivex.youyu.app.loginandregister.R;
import com.velrivex.youyu.app.loginandregister.StampTimeFetcher;
import com.velrivex.youyu.app.loginandregister.api.LoginApi;
import com.velrivex.youyu.app.loginandregister.api.UserApi;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.util.AesUtil;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.LocationHelper;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PasswordValidator;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;

import org.json.JSONObject;

/**
 * description: the activity to setting the password
 */

@Route(path = "/loginAndRegister/Activity/RegisterSetPswActivity")
public class RegisterSetPswActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initInputs, which onCreate calls after checkAndSendCode, so it is still null
     * during that first code request. Shown on submit, and dismissed by each result branch and by
     * onPause.
     */
    private MaterialProgressDialog mLoadingDialog;
    /**
     * Banner that shows temporary error tips through showTip; its animation-finish listener sets
     * tipFlag back to true.
     */
    private TopAssistTextView tipAssistText;

    //判断登录的类型（微信登录判断方式）
    private int viewType;

    /*****   Views   *****/
    private RelativeLayout grayEditLayout;
    private TextView phoneTipText;
    private EditText validateEdit;
    private TextView resendText;
    private EditText pswEdit;
    private ImageView hidePswIcon;
    private ImageView clearIcon;
    private Button nextButton;

    /**
     * Also written by a restored instance state; showTip checks it before every message.
     */
    private boolean tipFlag = true; // whether the tip view may show a new message
    //password hide flag there initial value is false
    private DeviceInfo deviceInfoHelper;
    /**
     * Becomes true once the eye icon has switched the password field to masked mode, and false
     * when it switches back. Saved across recreation under "isPswHide".
     */
    private boolean pswHideFlag = false;
    /**
     * Comes from the intent extra "phone" or from saved state, and can be null when the extra is
     * missing. A null phone sends checkAndSendCode down the same-phone path and leaves the SMS tip
     * empty.
     */
    private String phone = "";
    /**
     * After the countdown loop finishes, this field holds -1. Each tick writes the value to
     * preferences under "recLen" so a later visit can resume from it.
     */
    private int recLen = -1; //倒计时剩余秒数
    /**
     * Also the stop signal for the background countdown loop. Setting it false ends that loop at
     * its next check, so the loop stops within about one second.
     */
    private boolean isRunning = false; //判断倒计时只执行一次

    /**
     * Assigned only in fetchLocationAndUpdate, which runs after a successful register or reset
     * login once location permissions are held.
     */
    private LocationHelper mLocationHelper;
    /**
     * The raw login response; "-100" is treated as a failed call rather than parsed as JSON.
     * Written on the io thread and read by the main-thread consumer after the "loginMessage"
     * emission.
     */
    private String loginJson;
    /**
     * Raw bind response from LoginApi.weChatLogin; bindWeChat treats "-100" as failure.
     */
    private String weChatBindJson;
    /**
     * Result code string from UserApi.register; "0" is the only value that leads on to a login.
     */
    private String registCode;
    /**
     * Result code string from UserApi.resetPassword; "0" is the only value that leads on to a
     * login.
     */
    private String updatePSWCode;
    // the account returned by login, used to update the address
    private String userId;
    /**
     * Both this field and userId are set only on a successful register or reset login, just before
     * checkPermissions. The location listener sends them with the address update. A non-null
     * userId also tells onDestroy to keep the location helper alive.
     */
    private String accessToken;

    /*****   Device Info    */
    private String deviceId;
    /**
     * Filled from DeviceInfo's getDeviceId, getClientType, getDeviceModel and getAppVersion in
     * that order. On Android 6.0 and later these stay null until READ_PHONE_STATE is granted, and
     * a denial sets deviceId to "-1".
     */
    private String imei;
    private String macAddress;
    private String serialNo;
    /**
     * Set false when a submit starts and true again in the request's onNext, onError or
     * onComplete, so a second tap cannot fire a duplicate request.
     */
    private boolean isbuttonEnabled = true;

    /**
     * The order matters here. initViews creates deviceInfoHelper, so it must run before
     * initDeviceInfo. The code check runs before initInputs and the toolbar, because it only
     * starts background work and at most shows a tip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_set_psw);
        StatusBarHelper.setStatusBar(this);
        if (savedInstanceState != null) {
            loginJson = savedInstanceState.getString("loginJson");
            registCode = savedInstanceState.getString("registCode");
            weChatBindJson = savedInstanceState.getString("weChatBindJson");
            updatePSWCode = savedInstanceState.getString("updatePSWCode");
            tipFlag = savedInstanceState.getBoolean("tipFlag");
            viewType = savedInstanceState.getInt("viewType");
            pswHideFlag = savedInstanceState.getBoolean("isPswHide");
            phone = savedInstanceState.getString("phone");
        } else {
            // When the "type" extra is absent, viewType is -1; that value needs the password check
            // on submit and falls through to bindWeChat.
            viewType = getIntent().getIntExtra("type", -1);
            phone = getIntent().getStringExtra("phone");
        }
        initViews();
        initDeviceInfo();
        //判断登录是修改密码和注册（判断是不是同一个手机号）
        checkAndSendCode(PreferenceUtils.getString3(this, "phoneNum"));
        initToolbar();
        initInputs();
    }

    /**
     * Drops view and helper references when the screen is destroyed. The countdown consumer checks
     * resendText for null, so ticks that arrive after destroy leave the label alone.
     */
    private void clearViews() {
        mLoadingDialog = null;
        tipAssistText = null;
        grayEditLayout = null;
        phoneTipText = null;
        validateEdit = null;
        resendText = null;
        pswEdit = null;
        hidePswIcon = null;
        nextButton = null;
        deviceInfoHelper = null;
    }

    /**
     * recLen and isRunning are not saved here; after recreation the countdown is rebuilt from the
     * "recLen" preference by checkAndSendCode.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("loginJson",loginJson);
        savedInstanceState.putString("registCode",registCode);
        savedInstanceState.putString("weChatBindJson",weChatBindJson);
        savedInstanceState.putString("updatePSWCode",updatePSWCode);
        savedInstanceState.putBoolean("tipFlag",tipFlag);

        savedInstanceState.putInt("viewType",viewType);
        savedInstanceState.putBoolean("isPswHide",pswHideFlag);
        savedInstanceState.putString("phone",phone);
    }

    /**
     * Decides whether to send a new SMS or resume an earlier countdown. It compares phone with the
     * "phoneNum" preference, which requestVerifyCode wrote on the last send. A different number
     * always restarts at 60 and requests a code. For the same number it reads the persisted
     * recLen: 0, -1 or 60 means nothing to resume, so it restarts and sends. Any other positive
     * value only resumes the countdown without a new SMS. viewType 3 requests code type 2; every
     * other type requests type 1.
     */
    private void checkAndSendCode(String phoneNum) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (viewType == 3) {
                if (phone != null && !phone.equals(phoneNum)) {
                    if (!isRunning) {
                        isRunning = true;
                        recLen = 60;
                        startCountdown();
                        requestVerifyCode(2);
                    }
                } else {
                    if (!isRunning) {
                        isRunning = true;
                        recLen = PreferenceUtils.getInt3(this, "recLen", 0);
                        // For example, leaving the screen with 42 seconds left stores 42, so
                        // reopening for the same phone shows "42" again and sends nothing. A
                        // finished countdown stored -1, which here triggers a fresh send.
                        if (recLen == 0 || recLen == -1 || recLen == 60) {
                            recLen = 60;
                            startCountdown();
                            requestVerifyCode(2);
                        } else if (recLen > 0) {
                            startCountdown();
                        }
                    }
                }
            } else {
                if (phone != null && !phone.equals(phoneNum)) {
                    if (!isRunning) {
                        isRunning = true;
                        recLen = 60;
                        startCountdown();
                        requestVerifyCode(1);
                    }
                } else {
                    if (!isRunning) {
                        isRunning = true;
                        recLen = PreferenceUtils.getInt3(this, "recLen", 0);
                        if (recLen == 0 || recLen == -1 || recLen == 60) {
                            isRunning = true;
                            recLen = 60;
                            startCountdown();
                            requestVerifyCode(1);
                        } else if (recLen > 0) {
                            startCountdown();
                        }
                    }
                }
            }
        } else {
            // Offline, no countdown starts and isRunning stays false, so a later tap on resend can
            // still start one.
            showTip("没有网络连接，请稍后重试");
        }
    }

    /**
     * Binds views and routes clicks on resend, the eye icon, the clear icon and next to onClick.
     * It must run before any method that touches these fields.
     */
    private void initViews() {
        grayEditLayout = (RelativeLayout) findViewById(R.id.rl_gray_edit2);
        phoneTipText = (TextView) findViewById(R.id.tv_show_phone_num);
        validateEdit = (EditText) findViewById(R.id.et_validate);
        resendText = (TextView) findViewById(R.id.tv_re_send);

        pswEdit = (EditText) findViewById(R.id.et_psw);
        hidePswIcon = (ImageView) findViewById(R.id.iv_hide_psw);
        clearIcon = (ImageView) findViewById(R.id.ic_edit_clear);
        nextButton = (Button) findViewById(R.id.btn_next_step);

        tipAssistText = (TopAssistTextView) findViewById(R.id.tv_tip_assist);
        tipAssistText.setAnimationFinishListener(new TopAssistTextView.AnimationFinishListener() {
            @Override
            public void onAnimationFinish() {
                tipFlag = true;
            }
        });

        resendText.setOnClickListener(this);
        hidePswIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // initDeviceInfo and the permission callback read from this helper, so it has to exist
        // before they run.
        deviceInfoHelper = new DeviceInfo(this);
    }


    /**
     * Reads the four device fields right away below Android 6.0, or when READ_PHONE_STATE is
     * already held. Otherwise it asks for that permission with request code 101 and leaves the
     * fields to onRequestPermissionsResult.
     */
    private void initDeviceInfo() {
        //获取当前系统的android版本号
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
                deviceId = deviceInfoHelper.getDeviceId();
                imei = deviceInfoHelper.getClientType();
                macAddress = deviceInfoHelper.getDeviceModel();
                serialNo = deviceInfoHelper.getAppVersion();
            } else {
                //请求权限
                int requestCode = 101;
                PermissionHelper.requestPermissions(this, requestCode, new String[]{"android.permission.READ_PHONE_STATE"});
            }
        } else {
            deviceId = deviceInfoHelper.getDeviceId();
            imei = deviceInfoHelper.getClientType();
            macAddress = deviceInfoHelper.getDeviceModel();
            serialNo = deviceInfoHelper.getAppVersion();
        }
    }

    /**
     * Passes the grant result to PermissionHelper. Request code 101 (phone state from
     * initDeviceInfo) fills the device fields. Request code 102 (location and storage from
     * checkPermissions) starts the address upload on success, or shows a toast on denial.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                if (requestCode == 101) {
                    deviceId = deviceInfoHelper.getDeviceId();
                    imei = deviceInfoHelper.getClientType();
                    macAddress = deviceInfoHelper.getDeviceModel();
                    serialNo = deviceInfoHelper.getAppVersion();
                } else if (requestCode == 102) {
                    fetchLocationAndUpdate();
                }
            }

            @Override
            public void onFail() {
                if (requestCode == 101) {
                    // When the phone-state permission is denied, deviceId becomes "-1" while the
                    // other three fields are still read from the helper.
                    deviceId = "-1";
                    imei = deviceInfoHelper.getClientType();
                    macAddress = deviceInfoHelper.getDeviceModel();
                    serialNo = deviceInfoHelper.getAppVersion();
                } else if (requestCode == 102) {
                    ToastUtil.showShort(RegisterSetPswActivity.this, "地址权限申请失败");
                }
            }
        });
    }



    /**
     * Skips super and finishes directly after removing this screen from ActivityStack, the same as
     * the toolbar's back arrow.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.removeActivity(this);

        finish();
    }


    /**
     * Handles four clickable views. Resend restarts the countdown and code request. The eye icon
     * toggles password masking. The clear icon empties the password. Next validates the input and
     * dispatches to reset, register or WeChat bind.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_re_send) {
            if (NetworkUtils.isNetworkAvailable(RegisterSetPswActivity.this)) {
                if (viewType == 3) {
                    // The countdown starts from the current recLen, which its last tick reset to
                    // 60 before clearing isRunning, so a normal resend counts a full minute.
                    if (!isRunning) {
                        isRunning = true;
                        startCountdown();
                        requestVerifyCode(2);
                    }
                } else {
                    if (!isRunning) {
                        isRunning = true;
                        startCountdown();
                        requestVerifyCode(1);
                    }
                }
            } else {
                // This path assumes mLoadingDialog already exists, which holds once initInputs has
                // run in onCreate.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                showTip("没有网络连接，请稍后重试");
            }
        } else if (id == R.id.iv_hide_psw) {
            // Each switch also moves the cursor to the end, because changing the transformation
            // method resets the selection.
            if (!pswHideFlag) {
                // 以密文的方式显示
                pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                //切换后光标移动到文本的末尾
                pswEdit.setSelection(pswEdit.getText().toString().length());
                hidePswIcon.setImageResource(R.mipmap.ic_hide_psw);
                pswHideFlag = true;
            } else {
                pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                //切换后光标移动到文本的末尾
                pswEdit.setSelection(pswEdit.getText().toString().length());
                hidePswIcon.setImageResource(R.mipmap.ic_show_psw);
                pswHideFlag = false;
            }
        } else if (id == R.id.ic_edit_clear) {
            pswEdit.setText("");
        } else if (id == R.id.btn_next_step) {
            if (isbuttonEnabled) {
                if (!NetworkUtils.isNetworkAvailable(RegisterSetPswActivity.this)) {
                    return;
                }
                // viewType 0 skips PasswordValidator, matching initInputs, where that type's next
                // button depends on the code field alone.
                if (viewType == 0 || PasswordValidator.isValid(pswEdit.getText().toString())) {
                    isbuttonEnabled = false;
                    if (mLoadingDialog != null) {
                        mLoadingDialog.show();
                    }
                    // viewType 3 resets the password and 2 registers; 0, 1 and any other value,
                    // including -1, go to the WeChat bind.
                    if (viewType == 3) {
                        resetPassword();
                    } else if (viewType == 2) {
                        registerAccount();
                    } else {
                        bindWeChat();
                    }
                } else {
                    showTip("请输入6-20位数字和字母组成的密码");
                }
            } else {
                // Reached when next is tapped while an earlier submit is still pending. The dialog
                // is closed and a network tip shown; the pending request itself carries on.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                showTip("网络连接失败，请稍后重试");
            }
        }

    }

    /**
     * init the toolbar and bind event listener
     */
    private void initToolbar() {
        // Toolbar with title and up arrow; the arrow removes this screen from ActivityStack and
        // finishes, as onBackPressed does.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("手机号验证");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.removeActivity(RegisterSetPswActivity.this);
                finish();
            }
        });
    }


    /**
     * Builds the loading dialog and the SMS tip. It shows or hides the grey edit area by viewType
     * and wires the watchers that enable next. Then it focuses the code field with the keyboard
     * forced open.
     */
    private void initInputs() {
        mLoadingDialog = new MaterialProgressDialog(this, "", true);
        if (viewType == 0) {
            grayEditLayout.setVisibility(View.GONE);
        } else {
            grayEditLayout.setVisibility(View.VISIBLE);
        }
        String phoneTip = "短信已发送至" + phone + "请注意查收";
        SpannableStringBuilder style = new SpannableStringBuilder(phoneTip);
        // The prefix "短信已发送至" is 6 characters, so the span starts at index 6 and covers 11
        // characters, up to index 17. An 11-digit phone gives 6 + 11 + 5 = 22 characters and is
        // coloured; a null phone becomes "null", giving 15 characters, and the tip is cleared.
        if (phoneTip.length() > 17) {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#008cee")), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneTipText.setText(style);
        } else {
            phoneTipText.setText("");
        }

        // Starts hidden; the watcher bound next shows it only while the password field holds text.
        clearIcon.setVisibility(View.GONE);
        bindClearIcon(pswEdit, clearIcon);//check box contain the content or not

        // Next starts disabled at half opacity until a watcher sees valid lengths.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
        if (viewType == 0) {
            bindButtonState(validateEdit, nextButton);
        } else {
            bindNextButtonState(validateEdit, pswEdit, nextButton);
        }

        validateEdit.setFocusable(true);
        validateEdit.setFocusableInTouchMode(true);
        validateEdit.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // to make sure whether there is the 'delete button ' to be display
    private void bindClearIcon(final EditText et, final ImageView clearIcon) {

        // Re-evaluates on every edit, including the clear icon's own setText(""), which hides the
        // icon again.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et.getText().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Both fields get a watcher with the same test, so typing in either one updates the button.
     * The code field must be non-empty and the password at least 6 characters: 5 characters leaves
     * next disabled, 6 enables it.
     */
    private void bindNextButtonState(final EditText etValidate, final EditText etPsw, final Button btnNext) {
        etValidate.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etValidate.length() > 0 && etPsw.length() > 5) {
                    btnNext.setEnabled(true);
                    btnNext.setAlpha(1f);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPsw.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etValidate.length() > 0 && etPsw.length() > 5) {
                    btnNext.setEnabled(true);
                    btnNext.setAlpha(1f);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Used for viewType 0, where only the code field is needed: any non-empty code enables next.
     */
    private void bindButtonState(final EditText etValidate, final Button btnNext) {
        etValidate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etValidate.length() > 0) {
                    btnNext.setEnabled(true);
                    btnNext.setAlpha(1f);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Counts down on an io thread, emitting the current recLen, sleeping one second, then
     * decrementing and persisting it. Starting at 60 it emits 60 down to 0 over about a minute. It
     * then stores -1, leaves the loop and completes. The main-thread consumer reads the recLen
     * field rather than the emitted value to update the resend label.
     */
    private void startCountdown() {
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {

                // Leaves the loop when the count passes below zero, or when isRunning is cleared
                // by onDestroy or by the consumer's final tick.
                while (recLen > -1 && isRunning) {
                    emitter.onNext(recLen);
                    recLen--;
                    SystemClock.sleep(1000);
                    // Runs after the decrement, so the preference always holds the next value to
                    // show; checkAndSendCode resumes from it.
                    PreferenceUtils.putInt2(RegisterSetPswActivity.this, "recLen", recLen);

                }
                emitter.onComplete();
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @SuppressLint("SetTextI18n")
                               @Override
                               public void accept(Object o) throws Exception {
                                   // While seconds remain, resend is greyed and disabled with the
                                   // seconds appended.
                                   if (recLen > 0) {
                                       if (resendText != null) {
                                           resendText.setText("重新发送" + String.valueOf(recLen) + "秒");
                                           resendText.setTextColor(Color.parseColor("#bdbdc3"));
                                           resendText.setEnabled(false);
                                       }
                                   } else {
                                       if (resendText != null) {
                                           resendText.setText("重新发送");
                                           resendText.setTextColor(Color.parseColor("#ff4433"));
                                           resendText.setEnabled(true);
                                           // At zero the label turns clickable again, and recLen
                                           // is set to 60 and isRunning cleared so the next resend
                                           // tap can start a full countdown.
                                           recLen = 60;
                                           isRunning = false;
                                       }
                                   }
                               }
                           }, new Consumer
                                   () {
                               @Override
                               public void accept(Object o) throws Exception {
                                   ((Throwable) o).printStackTrace();
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        });
    }

    /**
     * Asks the server to send an SMS code. The type argument (1 or 2) is sent as a string. The
     * phone is stored as "phoneNum" whatever the result, so the next checkAndSendCode treats it as
     * the number a code was last sent to. A "0" reply is silent, "1003" gets an invalid-phone
     * toast, and any other code a generic failure toast.
     */
    private void requestVerifyCode(final int type) {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String code = UserApi.sendVerificationCode("发送验证码", phone, "" + type);
                PreferenceUtils.putString2(RegisterSetPswActivity.this, "phoneNum", phone);
                emitter.onNext(code);
                emitter.onComplete();
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   String result = (String) o;
                                   if (!"0".equals(result)) {
                                       if ("1003".equals(result)) {
                                           ToastUtil.showShort(RegisterSetPswActivity.this, "手机号为空或不合法");
                                       } else {
                                           ToastUtil.showShort(RegisterSetPswActivity.this, "发送验证码请求失败");
                                       }
                                   }
                               }
                           }, new Consumer
                                   () {
                               @Override
                               public void accept(Object o) throws Exception {
                                   ((Throwable) o).printStackTrace();
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        });
    }

    /**
     * Drops the message when the banner is gone or tipFlag is false, instead of queuing it.
     */
    private void showTip(String message) {
        if (tipAssistText != null && tipFlag) {
            tipAssistText.showTemporarily(message);
        }
    }

    /**
     * Closes the loading dialog when leaving the foreground; results that arrive later check
     * isShowing before dismissing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Clearing isRunning stops the background countdown loop at its next check, and cleanup of the
     * location helper depends on userId.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;

        // After a login the screen closes at once; the helper stays until the address is sent.
        if (mLocationHelper != null && userId == null) {
            mLocationHelper.setOnGetDataListener(null);
            mLocationHelper.destroy();
            mLocationHelper = null;
        }

        clearViews();
    }

    /**
     * Reads both fields on the main thread, then calls the WeChat bind on an io thread with the
     * openid and access_token stored in preferences. On a "0" reply it builds a LoginBean marked
     * as WeChat, broadcasts it and closes all stacked screens. Unlike register and reset, this
     * path starts no address upload.
     */
    private void bindWeChat() {
        final String psw = pswEdit.getText().toString();
        final String validate = validateEdit.getText().toString();
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String password = psw;
                String loginSource;
                // Only viewType 1 sends the typed password, with login source "2"; other types
                // send an empty password with source "1".
                if (viewType == 1) {
                    loginSource = "2";
                } else {
                    password = "";
                    loginSource = "1";
                }
                String openId = PreferenceUtils.getString2(RegisterSetPswActivity.this, "openid", "");
                String access_token = PreferenceUtils.getString2(RegisterSetPswActivity.this, "access_token", "");
                // The AES key is derived from the server stamp time. That value is MD5-hashed and
                // the hex digest cut to its first 16 characters: a 32-character digest keeps
                // characters 0 to 15. A digest of 16 characters or fewer is used as is.
                String stampTime = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(deviceId)));
                if (stampTime != null && stampTime.length() > 16)
                    stampTime = stampTime.substring(0, 16);
                String pswString = AesUtil.encrypt(password, stampTime);
                weChatBindJson = LoginApi.weChatLogin("微信绑定手机响应", phone, openId, loginSource, validate, pswString, access_token, deviceId, imei, macAddress, serialNo);
                emitter.onNext("bindWX");
                emitter.onComplete();
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   String result = (String) o;
                                   if ("bindWX".equals(result)) {
                                       // "-100" marks a failed call and gets a wrong-code toast
                                       // instead of JSON parsing.
                                       if (!weChatBindJson.equals("-100")) {
                                           JSONObject jsonObject = new JSONObject(weChatBindJson);
                                           String code = jsonObject.getString("code");
                                           if ("0".equals(code)) {
                                               JSONObject data = jsonObject.getJSONObject("data");
                                               LoginBean bean = new LoginBean();
                                               bean.setAcc_id(data.getString("acc_id"));
                                               bean.setAccess_token(data.getString("access_token"));
                                               if (!data.isNull("token")) {
                                                   bean.setAcc_token(data.getString("token"));
                                               } else {
                                                   bean.setAcc_token("");
                                               }

                                               bean.setUserId(data.getString("id"));
                                               bean.setIsActive("1");
                                               bean.setIsWechat("1");
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               ToastUtil.showShort(RegisterSetPswActivity.this, "登录成功");
                                               ActivityStack.sendLoginBroadcast(RegisterSetPswActivity.this, bean);
                                               ActivityStack.finishAll();
                                           } else if ("-1".equals(code)) {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                           } else if ("1006".equals(code)) {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               showTip("请输入6-20位数字与英文组合密码");
                                           } else if ("1004".equals(code)) {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               showTip("手机号已存在");
                                           } else if ("1010".equals(code)) {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               showTip("请输入正确的验证码");
                                           } else if ("1013".equals(code)) {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                           }
                                       } else {
                                           if (mLoadingDialog.isShowing()) {
                                               mLoadingDialog.dismiss();
                                           }
                                           ToastUtil.showShort(RegisterSetPswActivity.this, "请输入正确的验证码");
                                       }

                                   }
                               }
                           }, new Consumer
                                   () {
                               @Override
                               public void accept(Object o) throws Exception {
                                   ((Throwable) o).printStackTrace();
                                   // Errors from the call or from JSON parsing land here and
                                   // re-enable next; onComplete does the same for normal endings.
                                   isbuttonEnabled = true;
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                isbuttonEnabled = true;
                            }
                        });
    }


    /**
     * Requests location, storage and phone-state permissions together under request code 102,
     * whose grant leads to fetchLocationAndUpdate. If all are already held, or on versions before
     * Android 6.0, the location fetch starts at once.
     */
    private void checkPermissions() {
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.READ_PHONE_STATE"})) {
                fetchLocationAndUpdate();
            } else {
                //请求权限
                int requestCode = 102;
                PermissionHelper.requestPermissions(this, requestCode,
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.READ_PHONE_STATE"});
            }
        } else {
            fetchLocationAndUpdate();
        }
    }

    /**
     * Registers, then logs in with the same password, all inside one Flowable. It emits "register"
     * after the register call, and "loginMessage" only when that call returned "0". The consumer
     * handles the two emissions in order: register errors become tips, and a successful login
     * stores the user, starts the address upload, broadcasts the bean and closes every stacked
     * screen.
     */
    private void registerAccount() {
        ErrorLog.logError("loginUrl2");
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // The text fields are read inside subscribe, so their content at the moment the io
                // thread runs is what gets sent.
                String psw = pswEdit.getText().toString();
                String stampTime = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(deviceId)));
                if (stampTime != null && stampTime.length() > 16)
                    stampTime = stampTime.substring(0, 16);
                String pswString = AesUtil.encrypt(psw, stampTime);
                registCode = UserApi.register("注册账号响应", phone, pswString, validateEdit.getText().toString(), deviceId);
                emitter.onNext("register");
                // The login key is derived again from a fresh stamp time rather than reusing the
                // register key, so each request uses its own encrypted password.
                if ("0".equals(registCode)) {
                    String stampTime1 = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(deviceId)));
                    if (stampTime1 != null && stampTime1.length() > 16)
                        stampTime1 = stampTime1.substring(0, 16);
                    String password = AesUtil.encrypt(psw, stampTime1);
                    loginJson = LoginApi.accountLogin("登陆接口", phone, password, deviceId, imei, macAddress, deviceId);
                    emitter.onNext("loginMessage");
                }
                emitter.onComplete();
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   String result = (String) o;
                                   if ("register".equals(result)) {
                                       // A "0" result does nothing here; the dialog stays up until
                                       // the following "loginMessage" emission is handled.
                                       if (!"0".equals(registCode)) {
                                           if ("1005".equals(registCode)) {
                                               showTip("请输入正确的手机号");
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                           } else if ("1004".equals(registCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               showTip("该手机已经被注册");
                                           } else if ("1006".equals(registCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               showTip("密码格式错误");
                                           } else if ("1010".equals(registCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               showTip("请输入正确的验证码");
                                           } else {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                           }
                                       }
                                   } else if ("loginMessage".equals(result)) {
                                       // "-100" means the login call failed; the dialog is closed
                                       // without a tip.
                                       if (!loginJson.equals("-100")) {
                                           JSONObject jsonObject = new JSONObject(loginJson);
                                           String code = jsonObject.getString("code");
                                           if ("0".equals(code)) {
                                               JSONObject data = jsonObject.getJSONObject("data");
                                               LoginBean bean = new LoginBean();
                                               bean.setAcc_id(data.getString("acc_id"));
                                               bean.setAccess_token(data.getString("access_token"));
                                               if (!data.isNull("token")) {
                                                   bean.setAcc_token(data.getString("token"));
                                               } else {
                                                   bean.setAcc_token("");
                                               }
                                               bean.setUserId(data.getString("id"));
                                               bean.setIsActive("1");
                                               bean.setIsWechat("0");
                                               // Stored before checkPermissions so the location
                                               // listener has the account to update. A non-null
                                               // userId also makes onDestroy keep the helper
                                               // running after finishAll closes this screen.
                                               userId = bean.getUserId();
                                               accessToken = bean.getAccess_token();
                                               ToastUtil.showShort(RegisterSetPswActivity.this, "登录成功");
                                               checkPermissions();
                                               ActivityStack.sendLoginBroadcast(RegisterSetPswActivity.this, bean);
                                               ActivityStack.finishAll();

                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                           } else {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               showTip("登陆失败");
                                           }
                                       } else {
                                           if (mLoadingDialog.isShowing()) {
                                               mLoadingDialog.dismiss();
                                           }
                                       }
                                   }
                                   // Re-enabled after every emission, including the "register" one
                                   // that comes before a login, as well as in onError and
                                   // onComplete.
                                   isbuttonEnabled = true;

                               }
                           }, new Consumer
                                   () {
                               @Override
                               public void accept(Object o) throws Exception {
                                   ((Throwable) o).printStackTrace();
                                   isbuttonEnabled = true;
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                isbuttonEnabled = true;
                            }
                        });
    }

    /**
     * Same two-step flow as registerAccount, but calling UserApi.resetPassword and emitting
     * "forgetPSW" before the optional "loginMessage". A successful login also starts the address
     * upload and closes all stacked screens.
     */
    private void resetPassword() {
        ErrorLog.logError("loginUrl3");
        // The "PSW_CHANGED_TAG" broadcast goes out before the reset request is made, so receivers
        // get it whatever the outcome.
        sendBroadcast(new Intent("PSW_CHANGED_TAG"));
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String psw = pswEdit.getText().toString();
                String stampTime = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(deviceId)));
                if (stampTime != null && stampTime.length() > 16)
                    stampTime = stampTime.substring(0, 16);
                String pswString = AesUtil.encrypt(psw, stampTime);
                updatePSWCode = UserApi.resetPassword("忘记密码响应", phone, pswString, validateEdit.getText().toString(), deviceId);
                emitter.onNext("forgetPSW");
                if ("0".equals(updatePSWCode)) {
                    String stampTime1 = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(deviceId)));
                    if (stampTime1 != null && stampTime1.length() > 16)
                        stampTime1 = stampTime1.substring(0, 16);
                    String password = AesUtil.encrypt(psw, stampTime1);
                    loginJson = LoginApi.accountLogin("登陆接口", phone, password, deviceId, imei, macAddress, deviceId);
                    emitter.onNext("loginMessage");
                }
                emitter.onComplete();
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   String result = (String) o;
                                   if ("forgetPSW".equals(result)) {
                                       // "1005" and "1010" show tips, "1006" only closes the
                                       // dialog, and any other non-zero code shows a toast with
                                       // the code appended.
                                       if (!"0".equals(updatePSWCode)) {
                                           if ("1005".equals(updatePSWCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               showTip("手机号不合法");
                                           } else if ("1006".equals(updatePSWCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                           } else if ("1010".equals(updatePSWCode)) {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               showTip("请输入正确的验证码");
                                           } else {
                                               if (mLoadingDialog.isShowing())
                                                   mLoadingDialog.dismiss();
                                               ToastUtil.showShort(RegisterSetPswActivity.this, "密码修改失败" + updatePSWCode);
                                           }
                                       }
                                   } else if ("loginMessage".equals(result)) {
                                       // Compares with the constant first, so a null loginJson
                                       // takes the failure branch instead of throwing.
                                       if (!"-100".equals(loginJson)) {
                                           JSONObject jsonObject = new JSONObject(loginJson);
                                           String code = jsonObject.getString("code");
                                           if ("0".equals(code)) {
                                               JSONObject data = jsonObject.getJSONObject("data");
                                               LoginBean bean = new LoginBean();
                                               bean.setAcc_id(data.getString("acc_id"));
                                               bean.setAccess_token(data.getString("access_token"));
                                               if (!data.isNull("token")) {
                                                   bean.setAcc_token(data.getString("token"));
                                               } else {
                                                   bean.setAcc_token("");
                                               }
                                               bean.setUserId(data.getString("id"));
                                               bean.setIsActive("1");
                                               bean.setIsWechat("0");
                                               userId = bean.getUserId();
                                               accessToken = bean.getAccess_token();
                                               checkPermissions();

                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               ToastUtil.showShort(RegisterSetPswActivity.this, "登录成功");
                                               ActivityStack.sendLoginBroadcast(RegisterSetPswActivity.this, bean);
                                               ActivityStack.finishAll();
                                           } else {
                                               if (mLoadingDialog.isShowing()) {
                                                   mLoadingDialog.dismiss();
                                               }
                                               ToastUtil.showShort(RegisterSetPswActivity.this, "登陆失败");
                                           }
                                       } else {
                                           if (mLoadingDialog.isShowing()) {
                                               mLoadingDialog.dismiss();
                                           }
                                           ToastUtil.showShort(RegisterSetPswActivity.this, "登陆失败");
                                           if (mLoadingDialog.isShowing()) {
                                               mLoadingDialog.dismiss();
                                           }
                                       }
                                       // Set only after the login result; other emissions rely on
                                       // onComplete or onError to re-enable next.
                                       isbuttonEnabled = true;
                                   }
                               }
                           }, new Consumer
                                   () {
                               @Override
                               public void accept(Object o) throws Exception {
                                   ((Throwable) o).printStackTrace();
                                   isbuttonEnabled = true;
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                isbuttonEnabled = true;
                            }
                        });
    }

    /**
     * Gets the shared LocationHelper and listens for region callbacks; latitude, longitude and
     * address are ignored. The one-element arrays let the anonymous listener store province and
     * city. Because onDestroy keeps the helper while userId is set, the callback can still arrive
     * after this screen has finished.
     */
    private void fetchLocationAndUpdate() {
        mLocationHelper = LocationHelper.getInstance(this);
        final String[] currentProvince = new String[1];
        final String[] currentCity = new String[1];
        if (mLocationHelper != null) {
            mLocationHelper.setOnGetDataListener(new LocationHelper.OnLocationGetListener() {
                @Override
                public void onLocation(String latitude, String longitude, final String address) {

                }

                @Override
                public void onRegion(String province, String city) {
                    currentProvince[0] = province;
                    currentCity[0] = city;
                    // The upload happens only when both province and city are non-empty, and it
                    // sends the userId and accessToken fields set by the login.
                    if (!TextUtils.isEmpty(currentProvince[0]) && !TextUtils.isEmpty(currentCity[0])) {
                        updateAddress(userId, accessToken, currentProvince[0], currentCity[0]);
                    }
                }
            });
            mLocationHelper.startLocation();
        }
    }

    /**
     * Sends the province and city to ActivityStack.alterAddress on an io thread and discards the
     * reply. When offline it does nothing, and no retry follows.
     */
    public void updateAddress(final String userId, final String accessToken, final String curProvince, final String curCity) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    emitter.onNext(ActivityStack.alterAddress("更新地址", userId, accessToken, curProvince, curCity));
                    emitter.onComplete();
                }

            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                                   @Override
                                   public void accept(Object o) throws Exception {
                                   }
                               }, new Consumer
                                       () {
                                   @Override
                                   public void accept(Object o) throws Exception {
                                       ((Throwable) o).printStackTrace();
                                   }
                               },
                            new Action() {
                                @Override
                                public void run() throws Exception {

                                }
                            });
        }

    }
}
