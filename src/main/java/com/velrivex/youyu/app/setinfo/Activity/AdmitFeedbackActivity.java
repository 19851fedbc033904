/*
 * Collects feedback text and an optional email, then posts them through UserApi.feedback together
 * with the device model, the Android release and a fixed app version string. The commit menu item
 * checks that the text is not empty. submitFeedback then checks the network, shows a progress
 * dialog, runs the request on the IO scheduler and handles the returned code on the main thread.
 * The request pieces live in fields that are also saved to and restored from the instance state
 * bundle. A nested InputFilter caps the feedback text by a weighted length in which non-ASCII
 * characters count double.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;

public class AdmitFeedbackActivity extends BaseActivity {

    private Toolbar toolbar;

    // 问题反馈输入框
    private EditText feedbackInput;

    private EditText emailInput;

    private MaterialProgressDialog loadingDialog;

    // 提交问题反馈成功之后，服务器返回的result字段值
    private String code;

    // 提交的问题反馈内容
    private String content;

    // 提交反馈者的电子邮箱
    private String email;

    // 当前用户是否登录
    private boolean isLogin;

    // 当前用户id
    private String userId;

    // 用户手机型号
    private String phoneModel;

    // 手机系统版本
    private String systemVersion;

    // 当前app版本
    private String appVersion;

    // 提交按钮
    private MenuItem commitItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved fields are restored first, but isLogin, phoneModel, systemVersion and appVersion
        // are overwritten below, so only code, content, email and userId keep their restored
        // values.
        if (savedInstanceState != null){
            code = savedInstanceState.getString("code");
            content = savedInstanceState.getString("content");
            email = savedInstanceState.getString("email");
            isLogin = savedInstanceState.getBoolean("isLogin");
            userId = savedInstanceState.getString("userId");
            phoneModel = savedInstanceState.getString("phoneModel");
            systemVersion = savedInstanceState.getString("systemVersion");
            appVersion = savedInstanceState.getString("appVersion");
        }
        setContentView(R.layout.activity_admit_feedback);
        StatusBarHelper.setStatusBar(this);
        // Login state later decides, inside submitFeedback, whether the stored user id is sent or
        // an empty one.
        isLogin = PreferenceUtils.getBoolean2(this, "check_is_login");
        phoneModel = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE; //Android 7.0,Android 6.0
        appVersion = "3.3.0";
        initViews();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("content", content);
        outState.putString("email", email);
        outState.putBoolean("isLogin", isLogin);
        outState.putString("userId", userId);
        outState.putString("phoneModel", phoneModel);
        outState.putString("systemVersion", systemVersion);
        outState.putString("appVersion", appVersion);
    }

    /**
     * Returning true lets the inflated commit item show in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        commitItem = menu.findItem(R.id.commit);
        commitItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.commit){
            // The null check covers calls after clearViews has run; empty text only shows a toast
            // and sends nothing.
            if (feedbackInput == null || feedbackInput.getText().length() <= 0){
                ToastUtil.showShort(this,"请填写您的意见");
            } else {
                submitFeedback();
            }
        }
        // Returns true for every item, including ones other than commit, so none of them falls
        // through to default handling.
        return true;
    }

    /**
     * 提交问题反馈
     */
    private void submitFeedback() {
        if (NetworkUtils.isNetworkAvailable(this)){
            // The text is read here on the main thread, before the work moves to the IO scheduler,
            // because Android views may only be touched from the UI thread.
            content = feedbackInput.getText().toString();
            email = emailInput.getText().toString();
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // 子线程提交，主线程处理结果
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    // userId is read from preferences on the IO thread; a user who is not logged
                    // in sends an empty id.
                    if (isLogin){
                        userId = PreferenceUtils.getString3(AdmitFeedbackActivity.this, "user_id");
                    } else {
                        userId = "";
                    }
                    // 提交反馈
                    code = UserApi.feedback("提交反馈",userId, content, email, phoneModel, systemVersion, appVersion);
                    // The raw result string is stored in code, so it survives onSaveInstanceState,
                    // and is also emitted to the main-thread consumer.
                    e.onNext(code);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            String result = (String) o;
                            // The dialog is dismissed before the switch, so it closes whatever
                            // code comes back.
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            // Only "0" closes the screen; "-100" and every other value just
                            // toast, leaving the form open for another try.
                            switch (result){
                                case "0":
                                    ToastUtil.showShort(AdmitFeedbackActivity.this,"我们已收到您的反馈");
                                    // Removed from ActivityStack before finishing, the same way
                                    // the back arrow does it.
                                    ActivityStack.remove(AdmitFeedbackActivity.this);
                                    AdmitFeedbackActivity.this.finish();
                                    break;
                                case "-100":
                                    ToastUtil.showShort(AdmitFeedbackActivity.this,"解析出错");
                                    break;
                                default:
                                    ToastUtil.showShort(AdmitFeedbackActivity.this,"反馈提交失败");
                                    break;
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            Throwable throwable = (Throwable) o;
                            // Any exception thrown in the emitter body, for instance by
                            // UserApi.feedback, ends here: the dialog closes and the stack trace
                            // is printed, but no toast tells the user.
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        // Completion needs no work because onNext already handled the result.
                        @Override
                        public void run() throws Exception {

                        }
                    });
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    /**
     * 清除view引用
     */
    private void clearViews() {
        // Called from onDestroy; afterwards onOptionsItemSelected and the result consumers see
        // null references and skip them through their null checks.
        toolbar = null;
        feedbackInput = null;
        emailInput = null;
        loadingDialog = null;
        commitItem = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearViews();
    }

    /**
     * 初始化顶部toolbar
     */
    private void initToolbar() {
        // Relies on initViews having assigned toolbar first; calling this earlier would throw a
        // NullPointerException.
        toolbar.setTitle("帮助与反馈");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 左上角导航按钮点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.remove(AdmitFeedbackActivity.this);
                AdmitFeedbackActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        feedbackInput = (EditText) findViewById(R.id.tv_write_feedback);
        emailInput = (EditText) findViewById(R.id.et_input_email);
        // 200 is a weighted cap, not a plain character count: it allows 200 characters below code
        // 128 or 100 characters at or above it.
        LengthLimitFilter inputFilter = new LengthLimitFilter(200);
        feedbackInput.setFilters(new InputFilter[]{inputFilter});
        initToolbar();
        loadingDialog = new MaterialProgressDialog(this, "", true);
    }

    /**
     * 自定义Filter，来限制最多输入字符个数。
     */
    private static class LengthLimitFilter implements InputFilter {

        /**
         * Measured in weighted units: each char below 128 adds 1 and any other char adds 2.
         */
        private final int maxLength;

        LengthLimitFilter(int max) {
            maxLength = max;
        }

        /**
         * Android calls this for each edit, where the new text source[start, end) is about to
         * replace dest[dstart, dend); the returned sequence is inserted instead. The first loop
         * weighs the part of dest that is kept, and the second adds source chars until the cap is
         * passed. Example with maxLength 200: dest holds 198 ASCII chars and source is "ab" plus
         * one Chinese char; count goes 199, 200, 202, so sourceIndex ends at 3 and subSequence(0,
         * 2) keeps "ab".
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 累计长度：ASCII字符计1，其他字符计2
            int count = 0;
            // destIndex walks dest, skipping the replaced range; the loop may stop early once
            // count passes maxLength, since the rest of dest cannot change the outcome.
            int destIndex = 0;
            // 统计输入框已有内容的长度
            while (count <= maxLength && destIndex < dest.length()) {
                // 被替换的选中部分不计入
                if (destIndex >= dstart && destIndex < dend) {
                    destIndex++;
                    continue;
                }
                if (dest.charAt(destIndex) < 128) {
                    count += 1;
                } else {
                    count += 2;
                }
                destIndex++;
            }

            // 输入框中已有内容就超过最大值
            if (count > maxLength) {
                // An empty result rejects the whole edit; this happens only when the kept text
                // alone already exceeds maxLength.
                return "";
            }

            // 继续统计新输入的内容，超出部分截掉
            int sourceIndex = start;
            while (count <= maxLength && sourceIndex < end) {
                if (source.charAt(sourceIndex) < 128) {
                    count += 1;
                } else {
                    count += 2;
                }
                sourceIndex++;
            }
            // Once count has passed maxLength, sourceIndex is one past the char that crossed the
            // cap, so sourceIndex - 1 drops that char. With dest at exactly 200 and source "x",
            // count becomes 201 and the result is empty.
            return source.subSequence(start, count > maxLength ? sourceIndex - 1 : sourceIndex);

        }

    }

}
