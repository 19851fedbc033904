/*
 * Changes the account password using three fields: old password, new password and a repeat of the
 * new one. The submit button is enabled only while all three fields are non-empty, and a click
 * proceeds only when the new password is non-empty and equals the repeat. submitPasswordChange
 * then, on an io thread, gets a stamp from UserApi.acquireStamp and derives an AES key from the
 * MD5 of that stamp. It encrypts both passwords with that key and sends them with the stamp key to
 * UserApi.alterPassword; the returned code picks a toast on the main thread.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.lib.util.AesUtil;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.UUID;

/**
 * 修改密码
 */

public class UpdatePasswordActivity extends BaseActivity {
    /**
     * Comes from the "userId" intent extra on a fresh start and from the saved state after
     * recreation; it is sent with the password request.
     */
    private String userId;
    private Toolbar toolbar;
    private EditText oldPasswordEdit;//原密码
    private EditText newPasswordEdit;//新密码
    private EditText confirmPasswordEdit;//再次输入新密码
    private ImageView newPasswordClear;//新密码清空按钮
    private ImageView oldPasswordClear;//原密码清空按钮
    private ImageView confirmPasswordIcon;//再次输入新密码清空
    private Button submitButton;//提交
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved value is used, so the intent extra is read only on first
        // creation.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
        }else {
            userId = getIntent().getStringExtra("userId");
        }
        setContentView(R.layout.activity_update_password_activity);
        StatusBarHelper.setStatusBar(UpdatePasswordActivity.this);
        initViews();
        setupListeners();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Key must match the one read in onCreate.
        savedInstanceState.putString("userId", this.userId);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
    /**
     * Drops the view references once the activity is destroyed.
     */
    private void releaseViews(){
        oldPasswordEdit = null;
        newPasswordEdit = null;
        confirmPasswordEdit = null;
        oldPasswordClear = null;
        newPasswordClear = null;
        confirmPasswordIcon= null;
        submitButton = null;
        toolbar = null;
    }
    private void initViews(){
        //配置toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("修改密码");
        setSupportActionBar(toolbar);
        // Guarded because setSupportActionBar may leave no action bar; the navigation listener
        // below handles the arrow click either way.
        if (getSupportActionBar() != null)getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Removes the activity from ActivityStack before finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.remove(UpdatePasswordActivity.this);
                finish();
            }
        });

        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_check_new_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordIcon = (ImageView) findViewById(R.id.iv_check_new_password);
        newPasswordClear = (ImageView) findViewById(R.id.iv_new_password_clear);
        oldPasswordClear = (ImageView) findViewById(R.id.iv_old_password_clear);
        submitButton = (Button) findViewById(R.id.btn_admit);
    }
    private void setupListeners(){
        // The button starts disabled at half alpha; bindSubmitEnabling later switches the enabled
        // state and alpha together.
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        bindClearButton(oldPasswordEdit,oldPasswordClear);
        bindClearButton(newPasswordEdit,newPasswordClear);
        bindClearButton(confirmPasswordEdit,confirmPasswordIcon);
        bindSubmitEnabling(oldPasswordEdit,newPasswordEdit,confirmPasswordEdit,submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newPasswordEdit.getText().toString();
                String confirmPwd = confirmPasswordEdit.getText().toString();
                // An empty new password makes the click do nothing, with no toast. A mismatch with
                // the repeat shows a toast and sends nothing.
                if (!newPwd.equals("")){
                    if (newPwd.equals(confirmPwd)){
                        submitPasswordChange();
                    }else {
                        ToastUtil.showShort(UpdatePasswordActivity.this,"两次密码不一致");
                    }
                }
            }
        });
    }

    //密码输入框默认状态,清空按钮
    private void bindClearButton(final EditText editText,final ImageView delete) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field directly instead of s; both give the same content, so the clear
                // icon shows exactly when the field is non-empty.
                if (editText.getText().length() > 0){
                    delete.setVisibility(View.VISIBLE);
                }else {
                    delete.setVisibility(View.GONE);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the text fires the watchers, which hide this icon and disable the submit
        // button.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * 绑定输入框到提交按钮的状态
     * @param oldPwd 原密码
     * @param newPwd 新密码
     * @param confirmPwd 再次确认新密码
     * @param button 提交按钮
     */
    private void bindSubmitEnabling(final EditText oldPwd,final EditText newPwd,final EditText confirmPwd, final Button button){
        // There are three identical watchers, one per field, and each checks all three lengths, so
        // the last edit decides the state. Example: old "a", new "b", repeat empty → disabled;
        // typing one character into the repeat → enabled.
        oldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (oldPwd.length() > 0 && newPwd.length() > 0 && confirmPwd.length() > 0){
                    button.setEnabled(true);
                    button.setAlpha(1f);
                }else {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (oldPwd.length() > 0 && newPwd.length() > 0 && confirmPwd.length() > 0){
                    button.setEnabled(true);
                    button.setAlpha(1f);
                }else {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }


            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (oldPwd.length() > 0 && newPwd.length() > 0 && confirmPwd.length() > 0){
                    button.setEnabled(true);
                    button.setAlpha(1f);
                }else {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    //网络请求，提交密码
    private void submitPasswordChange(){
        if (NetworkUtils.isNetworkAvailable(this)){
            // Both passwords are read on the main thread and captured as finals for the io body.
            final String oldpsw = oldPasswordEdit.getText().toString();
            final String newpsw = newPasswordEdit.getText().toString();
            // The broadcast is sent before the request starts. Any non-"0" result or error later
            // resets the "isMyChangedPwd" preference to false.
            sendBroadcast(new Intent("PSW_CHANGED_TAG"));
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    // The token is read from preferences on each submit, inside the io body.
                    String token = PreferenceUtils.getString3(UpdatePasswordActivity.this,"access_token");
                    // Without a device id a random key asks for the stamp, and the same key goes
                    // with the passwords.
                    String stampKey = readDeviceId();
                    // Covers both a null device id and the empty string readDeviceId returns when
                    // it cannot read one.
                    if (stampKey == null || stampKey.length() == 0) {
                        // A random UUID with the dashes removed becomes the key.
                        stampKey = UUID.randomUUID().toString().replaceAll("-", "");
                    }
                    long stamp = UserApi.acquireStamp(stampKey);
                    // The stamp is hashed, and when the digest string is longer than 16 characters
                    // only the first 16 are kept. That string is the AES key for both passwords. A
                    // shorter or null digest string is passed through unchanged.
                    String stampString = Md5Utils.md5(Long.toString(stamp));
                    if (stampString != null && stampString.length() > 16){
                        stampString = stampString.substring(0,16);
                    }
                    String uiPassword = AesUtil.encrypt(oldpsw, stampString);
                    String uiNewPassword = AesUtil.encrypt(newpsw, stampString);
                    // The emitted value is the server's result code; the stamp key is sent
                    // alongside the two encrypted passwords.
                    e.onNext(UserApi.alterPassword("更新密码",userId,token,uiPassword,uiNewPassword,stampKey));
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    if (!"0".equals(s)) {
                                        // the change did not happen, so the next notice is not ours
                                        PreferenceUtils.putBoolean2(UpdatePasswordActivity.this, "isMyChangedPwd", false);
                                    }
                                    // "0" closes the screen with finish only, without the
                                    // ActivityStack removal used by the back arrow. Any code not
                                    // listed shows the new-password format toast.
                                    switch (s) {
                                        case "0":
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"新密码已生效");
                                            finish();
                                            break;
                                        case "-1":
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"修改密码失败");
                                            break;
                                        case "1007":
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"原始密码错误");
                                            break;
                                        case "-100":
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"修改密码失败");
                                            break;
                                        case "1013":
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"用户被封停");
                                            break;
                                        default:
                                            ToastUtil.showShort(UpdatePasswordActivity.this,"新密码格式错误");
                                            break;
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // An error also resets the flag, the same as a non-"0" result,
                                    // then it is only printed.
                                    PreferenceUtils.putBoolean2(UpdatePasswordActivity.this, "isMyChangedPwd", false);
                                    throwable.printStackTrace();
                                }
                            },
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                }
                            }
                    );
        }else {
            // No request and no broadcast are made without a network.
            ToastUtil.showNoNetwork(UpdatePasswordActivity.this);
        }
    }
    /**
     * Returns "" when there is no telephony service or when reading it throws SecurityException.
     * getDeviceId may also return null, which the caller treats like the empty string.
     */
    private String readDeviceId() {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted
                e.printStackTrace();
            }
        }
        return deviceId;
    }
}
