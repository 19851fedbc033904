/*
 * Confirms a withdrawal with an SMS code and then submits it. requestSmsCode asks the server for a
 * code on an IO thread and, on success, sends a 60-second countdown to the main thread, which
 * updates the resend label. The status image's tag also holds the screen state: empty input, code
 * entered, or verified. onClick reads that tag to decide whether to prompt, submit through
 * withdraw, or close. A successful withdrawal sets the verified state, and closing from that state
 * returns result 1 to the caller. smsPending and canSubmit block a second SMS request or
 * submission while one is in flight.
 */
package com.velrivex.youyu.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.WalletDataManager;
import com.velrivex.youyu.app.loginandregister.api.UserApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

@Route(path = "/main/wallet/VerifyActivity")
public class VerifyActivity extends MainBaseActivity implements View.OnClickListener {

    private RelativeLayout closeLayout;
    private TextView phoneTextView;
    private TextView codeTextView;
    private EditText codeEditText;
    private ImageView statusImageView;
    private TextView titleTextView;
    private RelativeLayout showNumLayout;
    private LinearLayout tipLayout;
    private TextView successTextView;

    private String phoneNum = "";
    private String allMoney = "";
    private String realMoney = "";
    private String rate = "";
    /**
     * Seconds left. The IO-thread loop writes it and the main thread reads it. It equals 60 only
     * before a countdown starts or right after requestSmsCode resets it.
     */
    private int countdown = 60;
    /**
     * Cleared in onDestroy so the countdown loop stops at its next check, within about a second.
     */
    private boolean counting = false;
    /**
     * False from the moment withdraw is called until its result, error or completion arrives, so
     * repeated taps on the status image do not send duplicate requests.
     */
    private boolean canSubmit = true;
    /**
     * True while an SMS request or its countdown is running.
     */
    private boolean smsPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        StatusBarHelper.setStatusBar(this);

        phoneNum = getIntent().getStringExtra("phoneNum");
        allMoney = getIntent().getStringExtra("allMoney");
        realMoney = getIntent().getStringExtra("realMoney");
        rate = getIntent().getStringExtra("rate");

        initViews();
        setListeners();
    }

    private void initViews() {
        closeLayout = (RelativeLayout) findViewById(R.id.closeRL);
        phoneTextView = (TextView) findViewById(R.id.showPhoneNum);
        codeTextView = (TextView) findViewById(R.id.codeTV);
        codeEditText = (EditText) findViewById(R.id.inputCode);
        statusImageView = (ImageView) findViewById(R.id.yzImageView);
        titleTextView = (TextView) findViewById(R.id.titleVp);
        showNumLayout = (RelativeLayout) findViewById(R.id.showNumRL);
        tipLayout = (LinearLayout) findViewById(R.id.tipLl);
        successTextView = (TextView) findViewById(R.id.verifySuccess);
    }

    private void setListeners() {
        closeLayout.setOnClickListener(this);
        codeTextView.setOnClickListener(this);
        statusImageView.setOnClickListener(this);
        phoneTextView.setText(phoneNum);
        // Sets the initial tag, marking the empty-input state, so the int casts in onClick never
        // see null.
        statusImageView.setTag(R.mipmap.phone_verify_image);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single character, switches to the code-entered state
                // that onClick submits. Clearing the field switches back.
                if (s.toString().length() > 0) {
                    statusImageView.setImageResource(R.mipmap.phone_verify_fail_image);
                    statusImageView.setTag(R.mipmap.phone_verify_fail_image);
                } else {
                    statusImageView.setImageResource(R.mipmap.phone_verify_image);
                    statusImageView.setTag(R.mipmap.phone_verify_image);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        counting = false;
        releaseViews();
    }

    private void releaseViews() {
        closeLayout = null;
        phoneTextView = null;
        codeTextView = null;
        codeEditText = null;
        statusImageView = null;
        titleTextView = null;
        showNumLayout = null;
        tipLayout = null;
        successTextView = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeRL:
                // Result 1 is set only when the withdrawal has already succeeded, so the caller
                // closes too. Otherwise the screen just finishes.
                if ((int) statusImageView.getTag() == R.mipmap.phone_verify_success_image) {
                    setResult(1, new Intent());
                }
                DisplayUtil.hideKeyboard(codeEditText);
                ActivityStack.getInstance().removeActivity(VerifyActivity.this);
                finish();
                break;
            case R.id.codeTV:
                String getCodeString = codeTextView.getText().toString();
                // The label text selects the action. The initial label requests a code only if no
                // countdown has begun. During a countdown the label ends with "(n)", so neither
                // branch matches and taps are ignored.
                if ("获取验证码".equals(getCodeString)) {
                    if (countdown == 60 && !smsPending) {
                        requestSmsCode();
                    }
                } else if ("重新发送".equals(getCodeString) && !smsPending){
                    requestSmsCode();
                }
                break;
            case R.id.yzImageView:
                if ((int) statusImageView.getTag() == R.mipmap.phone_verify_fail_image) {
                    /*
                        验证验证码
                    */
                    String code = codeEditText.getText().toString().trim();
                    if (canSubmit) {
                        // Offline, nothing is sent: the title shows the network message, and
                        // canSubmit stays true so the user can retry.
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            withdraw(allMoney, realMoney, rate, code);
                        } else {
                            titleTextView.setText("网络出现问题");
                        }
                    }
                    DisplayUtil.hideKeyboard(codeEditText);
                } else if ((int) statusImageView.getTag() == R.mipmap.phone_verify_image) {
                    ToastUtil.showShort(this, "请输入验证码");
                } else if ((int) statusImageView.getTag() == R.mipmap.phone_verify_success_image) {
                    setResult(1, new Intent());
                    DisplayUtil.hideKeyboard(codeEditText);
                    ActivityStack.getInstance().removeActivity(VerifyActivity.this);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // Reset before the phone check so that a resend always counts down from the full 60
        // seconds.
        countdown = 60;
        if (phoneNum != null && phoneNum.length() > 0) {
            smsPending = true;
            Flowable.create(new FlowableOnSubscribe<String>() {
                        @Override
                        public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                            // Runs on the IO thread. Only the string "0" counts as success;
                            // anything else emits "fail" instead of a countdown.
                            String result = UserApi.sendVerificationCode("支付宝提现", phoneNum, "3");
                            if ("0".equals(result)) {
                                counting = true;
                                // Emits one value per second, 60 down to 1, each followed by a
                                // decrement and a one-second sleep. A full run takes about 60
                                // seconds unless counting is cleared.
                                while (countdown > 0 && counting) {
                                    emitter.onNext(countdown + "");
                                    countdown--;
                                    SystemClock.sleep(1000);
                                }
                            } else {
                                emitter.onNext("fail");
                            }
                            emitter.onComplete();
                        }
                    }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onSmsResult((String) o);
                        }

                        @SuppressLint("SetTextI18n")
                        public void onSmsResult(String value) throws Exception {
                            if ("fail".equals(value)) {
                                ToastUtil.showShort(VerifyActivity.this, "验证码获取失败");
                            } else {
                                // The label uses the shared countdown field, not the emitted
                                // string. Once the loop has brought it to 0, the blue resend
                                // prompt appears; until then the remaining seconds show in grey.
                                if (countdown == 0) {
                                    // onDestroy may already have nulled the views when a late
                                    // value arrives, so each view is checked first.
                                    if (codeTextView != null) {
                                        codeTextView.setText("重新发送");
                                        codeTextView.setTextColor(Color.parseColor("#008cee"));
                                    }
                                } else {
                                    if (codeTextView != null) {
                                        codeTextView.setText("重新发送" + "(" + countdown + ")");
                                        codeTextView.setTextColor(Color.parseColor("#c8c8c8"));
                                    }
                                }
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onSmsError((Throwable) o);
                        }

                        public void onSmsError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // After an error, clearing the flag lets the user request a code
                            // again.
                            smsPending = false;
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Completion follows both the end of the countdown and a "fail"
                            // result, so in either case a new request is allowed.
                            smsPending = false;
                        }
                    });
        } else {
            ToastUtil.showShort(this, "手机号格式不对");
        }
    }

    private void withdraw(final String allMoneyValue,
                          final String realMoneyValue,
                          final String rateValue,
                          final String codeValue) {
        // Cleared before the request is queued. It is set back on result, error and completion.
        canSubmit = false;
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // Credentials are read inside subscribe, so the preference lookup runs on the IO
                // thread together with the network call.
                String userId = PreferenceUtils.getString3(VerifyActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(VerifyActivity.this, "access_token");
                String result = WalletDataManager.extractCash(userId,
                        accessToken,
                        allMoneyValue,
                        realMoneyValue,
                        rateValue,
                        codeValue);
                // The raw result string goes to the main thread, where onWithdrawResult turns it
                // into UI changes.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onWithdrawResult((String) o);
                    }

                    @SuppressLint("SetTextI18n")
                    public void onWithdrawResult(String value) throws Exception {
                        // "0" switches the screen to the verified state: the title changes, the
                        // amount and tip rows are hidden, the success text is shown and the status
                        // image is tagged as success, which onClick then treats as done.
                        if ("0".equals(value)) {
                            if (titleTextView != null) {
                                titleTextView.setText("通过验证");
                            }
                            if (showNumLayout != null) {
                                showNumLayout.setVisibility(View.INVISIBLE);
                            }
                            if (tipLayout != null) {
                                tipLayout.setVisibility(View.INVISIBLE);
                            }
                            if (successTextView != null) {
                                successTextView.setVisibility(View.VISIBLE);
                            }
                            if (statusImageView != null) {
                                statusImageView.setImageResource(R.mipmap.phone_verify_success_image);
                                statusImageView.setTag(R.mipmap.phone_verify_success_image);
                            }
                        } else if ("1008".equals(value)) {
                            ToastUtil.showShort(VerifyActivity.this, "用户不存在");
                        } else if ("1013".equals(value)) {
                            ToastUtil.showShort(VerifyActivity.this, "您的账号已被封停");
                        } else {
                            ToastUtil.showShort(VerifyActivity.this, "提现失败");
                        }

                        canSubmit = true;
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onWithdrawError((Throwable) o);
                    }

                    public void onWithdrawError(Throwable throwable) throws Exception {
                        // Errors are only logged to the stack trace; no message is shown, and
                        // submission is allowed again.
                        throwable.printStackTrace();

                        canSubmit = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canSubmit = true;
                    }
                });
    }
}
