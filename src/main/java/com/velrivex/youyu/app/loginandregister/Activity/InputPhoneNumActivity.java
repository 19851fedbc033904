/*
 * Shows a phone-number entry screen that checks the number against the server in one of three
 * flows: password recovery, phone registration, or WeChat binding. onCreate reads the flow type,
 * and for type 4 a comeType, from the launching intent or from the saved bundle, then wires up the
 * views. A text watcher enables the next button once the input passes ten characters. Clicking
 * next shows a progress dialog and calls one of three submit methods, each running
 * UserApi.checkPhoneNum on an IO thread and handling the returned code on the main thread by
 * navigating, opening a dialog, showing a temporary tip or a toast. The three handlers share
 * tipShown, which the tip view's animation callback reopens, and their subscriptions live in one
 * CompositeDisposable that is cleared on destroy.
 */
package com.velrivex.youyu.app.loginandregister.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.app.loginandregister.R;
import com.velrivex.youyu.app.loginandregister.api.UserApi;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;

/**
 * Result handlers reach other screens through ARouter paths like this one rather than by class,
 * passing "type" and "phone" extras to RegisterSetPswActivity.
 */
@Route(path = "/loginAndRegister/Activity/InputPhoneNumActivity")
public class InputPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView clearIcon;
    private EditText phoneEdit;
    private Button nextButton;
    private TextView agreementView;
    /**
     * Shows the short-lived error tips through showTemporarily; its animation-finish listener, set
     * in initViews, reopens the tipShown gate.
     */
    private TopAssistTextView tipView;

    //标志区分进入当前Activity的途径类型
    //2,手机注册；3,忘记密码；其他,微信关联绑定
    private int flowType;
    //类型为4时的进入方式
    private String comeType = "";
    /**
     * Holds the last result code from checkPhoneNum, written inside each submit's background
     * subscribe body, then saved to and restored from the bundle under "code".
     */
    private String verifyCode;
    //是否可以显示提示信息
    private boolean tipShown = true;

    /**
     * Created once in onCreate and reused for every request, then nulled in releaseViews, which is
     * why most uses check for null first.
     */
    private MaterialProgressDialog loadingDialog;

    /**
     * Shared by all three submit methods; each request's Disposable is added here so onDestroy can
     * cancel requests still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_num);
        StatusBarHelper.setStatusBar(this);
        // On a fresh launch a missing "type" extra defaults to -1, which falls into the WeChat
        // branches everywhere. On recreation the bundle is the source, so flowType values
        // rewritten by result handlers survive a configuration change.
        if (savedInstanceState == null) {
            flowType = getIntent().getIntExtra("type", -1);
            // For other flow types comeType keeps "" on a fresh launch, so a 1004 result in the
            // WeChat flow matches neither "0" nor "1" and only dismisses the dialog.
            if (4 == flowType) {
                comeType = getIntent().getStringExtra("comeType");
            }
        } else {
            flowType = savedInstanceState.getInt("type");
            verifyCode = savedInstanceState.getString("code");
            tipShown = savedInstanceState.getBoolean("tipFlag");
            comeType = savedInstanceState.getString("comeType");
        }
        // initViews must run first, because the listener setup, the toolbar setup and the watcher
        // all dereference the views it finds.
        initViews();
        setClickListeners();
        setupToolbar();
        // Sets the starting state for empty input; from here on the text watcher keeps the clear
        // icon and the button in step with the text.
        clearIcon.setVisibility(View.GONE);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
        bindPhoneInputWatcher(phoneEdit, clearIcon);
        loadingDialog = new MaterialProgressDialog(this, "", true);
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        // Focuses the phone field and asks for the soft keyboard to be visible, so the user can
        // type right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        clearIcon = (ImageView) findViewById(R.id.iv_phone_clear);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        agreementView = (TextView) findViewById(R.id.tv_show_agreement);
        tipView = (TopAssistTextView) findViewById(R.id.tv_tip_assist);
        // Each handler sets tipShown to false before calling showTemporarily, so any further tips
        // are dropped until the current tip's animation ends and this callback sets the flag back
        // to true.
        tipView.setAnimationFinishListener(new TopAssistTextView.AnimationFinishListener() {

            @Override
            public void onAnimationFinish() {
                tipShown = true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate: "type", "code", "tipFlag" and
        // "comeType".
        outState.putInt("type", flowType);
        outState.putString("code", verifyCode);
        outState.putBoolean("tipFlag", tipShown);
        outState.putString("comeType", comeType);
    }

    private void setClickListeners() {
        clearIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending checkPhoneNum subscriptions before the views are released stops
        // late results from running handlers on a destroyed activity.
        disposables.clear();
        releaseViews();
    }

    private void releaseViews() {
        if (clearIcon != null) {
            clearIcon.setOnClickListener(null);
            clearIcon = null;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
            nextButton = null;
        }
        if (tipView != null) {
            tipView.setAnimationFinishListener(null);
            tipView = null;
        }
        if (phoneEdit != null) {
            phoneEdit.addTextChangedListener(null);
            phoneEdit = null;
        }
        loadingDialog = null;
        toolbar = null;
        agreementView = null;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the clear icon and the next button, so the branch is chosen by
        // view id.
        int vId = v.getId();
        if (vId == R.id.iv_phone_clear) {
            // Setting empty text fires the watcher, which then hides the clear icon and disables
            // next.
            phoneEdit.setText("");
        } else if (vId == R.id.btn_next_step) {
            // The dialog is shown before the network check, so the no-network branch below has to
            // dismiss it again.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                // 3 means forget password, 2 means register, and any other value (-1, 0, 1, 4)
                // means WeChat binding. Because the WeChat handlers rewrite flowType to 0 or 1, a
                // repeated click still reaches submitWechatBindPhone.
                if (flowType == 3) {
                    submitForgetPasswordPhone();
                } else if (flowType == 2) {
                    submitRegisterPhone();
                } else {
                    submitWechatBindPhone();
                }
            } else {
                ToastUtil.showNoNetwork(this);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Navigating away, for example after a handler opens the next screen, closes the dialog;
        // the result handlers check isShowing before they dismiss it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The parameters are final because the anonymous watcher captures them; nextButton is read
     * from the field instead.
     */
    private void bindPhoneInputWatcher(final EditText phoneInput,
                                       final ImageView clearButton) {
        if (phoneInput != null) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (phoneInput.getText().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                    // Next is enabled only above ten characters. With 10 characters it stays
                    // disabled at 0.5 alpha, the 11th character enables it at full alpha, and
                    // deleting back to 10 disables it again.
                    if (phoneInput.getText().length() > 10) {
                        nextButton.setAlpha(1.0f);
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setAlpha(0.5f);
                        nextButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void setupToolbar() {
        // The title is chosen once from the starting flowType; handlers that change flowType later
        // never retitle the toolbar.
        if (3 == flowType) {
            toolbar.setTitle("忘记密码");
            agreementView.setVisibility(View.GONE);
        } else if (2 == flowType) {
            toolbar.setTitle("手机注册");
        } else {
            toolbar.setTitle("微信关联");
        }
        // Every flow except forget-password shows the agreement line.
        if (3 != flowType) {
            agreementView.setVisibility(View.VISIBLE);
            String agreementText = "注册即同意超赞《服务协议》";
            SpannableStringBuilder sparseContent = new SpannableStringBuilder(agreementText);
            // The text has 13 characters: seven before the opening bracket, then the six of
            // 《服务协议》. So span 7–13 covers exactly the bracketed title, and the length check keeps
            // the end index 13 within bounds.
            if (agreementText.length() > 12) {
                // Without LinkMovementMethod the TextView would not route taps to the
                // ClickableSpan.
                agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                ClickableSpan clickSpan = new AgreementSpan();
                sparseContent.setSpan(clickSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementView.setText(sparseContent);
            } else {
                agreementView.setText("");
            }
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon removes this activity from ActivityStack and then finishes it, the
        // same pair of steps the register flow uses when it leaves for login.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.removeActivity(InputPhoneNumActivity.this);
                finish();
            }
        });
    }


    /**
     * 忘记密码的验证手机号
     */
    private void submitForgetPasswordPhone() {
        // The text is read on the main thread before the background work starts; the callbacks
        // below reuse phoneNum for navigation.
        final String phoneNum = phoneEdit.getText().toString();

        disposables.add(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // subscribeOn(Schedulers.io()) runs this blocking call off the UI thread. If it
                // throws, or if it returns null (RxJava 2 turns a null onNext into an error), the
                // error consumer runs instead of onPhoneChecked.
                verifyCode = UserApi.checkPhoneNum("验证手机号", phoneNum);
                e.onNext(verifyCode);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String retCode) throws Exception {
                        onPhoneChecked(retCode);
                    }

                    public void onPhoneChecked(String retCode) throws Exception {
                        // The dialog may already be hidden by onPause when the result arrives.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // In forget-password, 1004 and 1014 both lead to the set-password screen
                        // with type 3. 1005 shows the "not registered" tip, 1003 shows the
                        // invalid-number tip, and any other code shows a failure toast.
                        if ("1004".equals(retCode)) {
                            flowType = 3;
                            ARouter.getInstance().build("/loginAndRegister/Activity/RegisterSetPswActivity")
                                    .withInt("type", flowType).withString("phone", phoneNum).navigation();
                        } else if ("1005".equals(retCode)) {
                            // This is the tip gate: while a tip is still animating, a second
                            // result of this kind shows nothing at all.
                            if (tipShown) {
                                tipShown = false;
                                if (tipView != null) {
                                    tipView.showTemporarily("账户未注册");
                                }
                            }
                        } else if ("1014".equals(retCode)) {
                            flowType = 3;
                            ARouter.getInstance().build("/loginAndRegister/Activity/RegisterSetPswActivity")
                                    .withInt("type", flowType).withString("phone", phoneNum).navigation();
                        } else if ("1003".equals(retCode)) {
                            if (tipShown) {
                                tipShown = false;
                                if (tipView != null) {
                                    tipView.showTemporarily("请输入正确的手机号");
                                }
                            }
                        } else {
                            ToastUtil.showShort(InputPhoneNumActivity.this, "修改密码失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    // Runs for exceptions from checkPhoneNum or a null emission. It logs the
                    // error, closes the dialog and shows the same failure toast as an unknown
                    // code.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(InputPhoneNumActivity.this, "修改密码失败");
                    }
                }, new Action() {
                    // Completion needs no work, because onNext has already closed the dialog and
                    // acted on the code.
                    @Override
                    public void run() throws Exception {

                    }
                }));


    }

    /**
     * 注册流程中的验证手机号
     */
    private void submitRegisterPhone() {
        final String phoneNum = phoneEdit.getText().toString();
        disposables.add(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                verifyCode = UserApi.checkPhoneNum("验证手机号", phoneNum);
                e.onNext(verifyCode);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String retCode) throws Exception {
                        onPhoneChecked(retCode);
                    }

                    public void onPhoneChecked(String retCode) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // In registration, 1004 and 1014 both mean the number is taken and open
                        // the same login prompt. 1005 continues to set-password with type 2, and
                        // 1003 shows the invalid-number tip.
                        if ("1004".equals(retCode)) {
                            //账户已经存在
                            final MaterialDialog dialog = new MaterialDialog(InputPhoneNumActivity.this);
                            dialog.setTitle("提示").setMessage(
                                    "该手机号已经注册过，请直接登陆"
                            ).setPositiveButton("去登陆",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // Opens LoginByIdActivity with the phone number and
                                            // type 1, then removes and finishes this activity, so
                                            // going back does not return to this screen.
                                            Intent intent = new Intent(InputPhoneNumActivity.this, LoginByIdActivity.class);
                                            intent.putExtra("phoneNum", phoneNum);
                                            intent.putExtra("type", 1);
                                            startActivity(intent);
                                            ActivityStack.removeActivity(InputPhoneNumActivity.this);
                                            finish();
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if ("1005".equals(retCode)) {
                            //账户未注册, 可以注册
                            flowType = 2;
                            // flowType stays 2 here, so a later click after returning still takes
                            // the register path.
                            ARouter.getInstance().build("/loginAndRegister/Activity/RegisterSetPswActivity")
                                    .withInt("type", flowType).withString("phone", phoneNum).navigation();
                        } else if ("1014".equals(retCode)) {
                            //已注册
                            final MaterialDialog dialog = new MaterialDialog(InputPhoneNumActivity.this);
                            dialog.setTitle("提示").setMessage(
                                    "该手机号已经注册过，请直接登陆"
                            ).setPositiveButton("去登陆",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(InputPhoneNumActivity.this, LoginByIdActivity.class);
                                            intent.putExtra("phoneNum", phoneNum);
                                            intent.putExtra("type", 1);
                                            startActivity(intent);
                                            ActivityStack.removeActivity(InputPhoneNumActivity.this);
                                            finish();
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else if ("1003".equals(retCode)) {
                            // This uses the same tip gate as the other flows, but the
                            // invalid-number wording differs slightly from the forget-password
                            // text.
                            if (tipShown) {
                                tipShown = false;
                                if (tipView != null) {
                                    tipView.showTemporarily("请输入正确的手机号码");
                                }
                            }
                        } else {
                            ToastUtil.showShort(InputPhoneNumActivity.this, "注册失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(InputPhoneNumActivity.this, "注册失败");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }));



    }


    /**
     * 微信关联流程中的验证手机号
     */
    private void submitWechatBindPhone() {
        final String phoneNum = phoneEdit.getText().toString();

        disposables.add(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                verifyCode = UserApi.checkPhoneNum("验证手机号", phoneNum);
                e.onNext(verifyCode);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String retCode) throws Exception {
                        onPhoneChecked(retCode);
                    }

                    public void onPhoneChecked(String retCode) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // In the WeChat flow, 1004 sets flowType to 0. With comeType "0" it opens
                        // set-password with type 0; with comeType "1" it shows the
                        // already-registered tip.
                        if ("1004".equals(retCode)) {
                            //账户已经存在
                            flowType = 0;
                            // comeType is only set from the intent when the screen was opened with
                            // type 4; otherwise it is "".
                            if ("0".equals(comeType)) {
                                //进入设置密码页
                                ARouter.getInstance().build("/loginAndRegister/Activity/RegisterSetPswActivity")
                                        .withInt("type", flowType).withString("phone", phoneNum).navigation();
                            } else if ("1".equals(comeType)) {
                                //提示该手机号已经注册
                                if (tipShown) {
                                    tipShown = false;
                                    if (tipView != null) {
                                        tipView.showTemporarily("此手机号已注册");
                                    }
                                }
                            }
                        } else if ("1005".equals(retCode)) {
                            //账户未注册, 可以注册
                            flowType = 1;
                            // An unregistered number moves on to set-password with type 1, which
                            // differs from the type 2 used by the plain register flow.
                            ARouter.getInstance().build("/loginAndRegister/Activity/RegisterSetPswActivity")
                                    .withInt("type", flowType).withString("phone", phoneNum).navigation();
                        } else if ("1014".equals(retCode)) {
                            //已与别的微信号绑定
                            if (tipShown) {
                                // 1014 here means the number is bound to another WeChat account,
                                // so a tip suggests logging in with the account instead.
                                tipShown = false;
                                if (tipView != null) {
                                    tipView.showTemporarily("此手机已与别的微信号绑定，请尝试用账号登陆");
                                }
                            }
                        } else if ("1003".equals(retCode)) {
                            if (tipShown) {
                                tipShown = false;
                                if (tipView != null) {
                                    tipView.showTemporarily("请输入正确的手机号");
                                }
                            }
                        } else {
                            ToastUtil.showShort(InputPhoneNumActivity.this, "关联微信失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    // Same error path as the other flows, with the WeChat-specific failure toast.
                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(InputPhoneNumActivity.this, "关联微信失败");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }));


    }

    /**
     * Makes the bracketed agreement title tappable; a tap opens the bundled agreement.html asset
     * through the ShowWebViewActivity route with type 1.
     */
    private class AgreementSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            ARouter.getInstance().build("/main/ShowWebViewActivity")
                    .withString("url", "file:///android_asset/agreement.html").withInt("type", 1).navigation();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, the link gets this fixed color but none of
            // ClickableSpan's default styling, such as the underline.
            ds.setColor(Color.parseColor("#008cee"));
        }

    }
}
