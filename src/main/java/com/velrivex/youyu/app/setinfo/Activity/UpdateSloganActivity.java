/*
 * Screen for editing the user's personal signature, with the text box limited to 80 units where an
 * ASCII character counts 1 and any other character counts 2. onCreate restores the ids and text
 * from saved state, then lets the intent's extras take over. The toolbar's save item calls
 * commitSlogan, which runs UserApi.alterSignature on an io thread and handles the returned code on
 * the main thread. On code "0" it broadcasts the new signature and closes. Other codes show a
 * toast or broadcast a logout, and the progress dialog covers the request while it runs.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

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
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;

/**
 * 更新签名
 */
@Route(path = "/SetInfo/Activity/UpdateSloganActivity")
public class UpdateSloganActivity extends BaseActivity {
    String userId;
    String token;
    /**
     * Sent to the server and put in the success broadcast; it is filled from the input box only
     * when save is pressed with a network, so until then it holds the restored value or the empty
     * string.
     */
    String slogan = "";
    private EditText sloganInput;
    /**
     * Last result code from alterSignature, written on the io thread just before it is emitted.
     */
    private String serverResponse;

    private MaterialProgressDialog loadingDialog;
    private MenuItem saveMenuItem;
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null){
            userId = savedInstanceState.getString("userId");
            token = savedInstanceState.getString("token");
            slogan = savedInstanceState.getString("slogan");
        }
        setContentView(R.layout.activity_update_slogan);
        StatusBarHelper.setStatusBar(this);
        sloganInput = (EditText) findViewById(R.id.et_update_slogan);
        // 80 units means at most 80 ASCII characters or 40 non-ASCII ones such as Chinese
        // characters. The filter is set before setText, so the text from the intent is cut to this
        // limit too.
        ByteLengthFilter filter = new ByteLengthFilter(80);
        sloganInput.setFilters(new InputFilter[]{filter});
        String sloganText = getIntent().getStringExtra("slogan");
        // A missing extra opens the box empty instead of passing null to setText.
        if (sloganText == null) {
            sloganText = "";
        }
        sloganInput.setText(sloganText);
        sloganInput.setFocusable(true);
        // Made once here and reused for every save; onDestroy sets it to null, which the null
        // checks in the commitSlogan callbacks guard against.
        loadingDialog = new MaterialProgressDialog(this, "", true);
        // Runs after the saved-state restore, so userId and token from the intent replace the
        // restored values, and are also written to PreferenceUtils.
        loadIntentExtras();
        setupToolbar();
        // Puts the cursor after the prefilled text.
        sloganInput.setSelection(sloganInput.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the dialog set to null, a server reply that arrives after the screen is gone skips
        // the dialog calls through their null checks.
        sloganInput = null;
        saveMenuItem = null;
        loadingDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("userId",userId);
        outState.putString("token",token);
        outState.putString("slogan",slogan);
        outState.putString("code",serverResponse);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation removes this screen from ActivityStack before finishing, the same as
            // the success path.
            ActivityStack.remove(this);
            finish();
        } else if (item.getItemId() == R.id.save) {
            // Save starts the request; the event still goes on to super below.
            commitSlogan();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("编辑个性签名");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * 提交签名
     */
    private void commitSlogan() {
        // Shown before the network check, so the offline branch has to dismiss it again.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Read on the main thread before subscribing; the background call then reads this
            // field.
            slogan = sloganInput.getText().toString();
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    // Blocking call kept off the main thread by subscribeOn(Schedulers.io()). An
                    // exception here, or a null result that RxJava rejects in onNext, goes to the
                    // error consumer and never reaches the switch.
                    serverResponse = UserApi.alterSignature("更新个性签名",userId,token,slogan,false);
                    e.onNext(serverResponse);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // "0" means success, "1013" a banned account, and "2001" a forced
                            // logout with no toast. "-1", "-100" and any other code show the
                            // generic failure toast and leave the screen open, so the user can
                            // press save again.
                            switch (s) {
                                case "0":
                                    // 发送广播
                                    Intent intent = new Intent("UPDATE_SLOGAN_SUCCESS");
                                    // The broadcast carries the saved text and the id of the user
                                    // it belongs to.
                                    intent.putExtra("slogan", slogan);
                                    intent.putExtra("userId", userId);
                                    sendBroadcast(intent);
                                    ToastUtil.showShort(UpdateSloganActivity.this, "个性签名修改成功");
                                    ActivityStack.remove(UpdateSloganActivity.this);
                                    finish();
                                    break;
                                case "-1":
                                    ToastUtil.showShort(UpdateSloganActivity.this, "修改失败");
                                    break;
                                case "1013":
                                    ToastUtil.showShort(UpdateSloganActivity.this, "用户被封停");
                                    break;
                                case "2001":
                                    // Only the logout broadcast is sent; the screen stays open and
                                    // no message is shown here.
                                    sendBroadcast(new Intent("USER_LOGOUT"));
                                    break;
                                case "-100":
                                    ToastUtil.showShort(UpdateSloganActivity.this, "修改失败");
                                    break;
                                default:
                                    ToastUtil.showShort(UpdateSloganActivity.this, "修改失败");
                                    break;
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On error the user gets no toast; only the dialog is closed.
                    throwable.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Completion follows the single onNext, so this dismiss runs after the
                            // switch as well.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } else {
            // No request is made while offline, and slogan keeps its earlier value.
            ToastUtil.showNoNetwork(this);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void loadIntentExtras() {
        // A missing extra gives false here and null for the ids, and that null replaces any id
        // restored from saved state.
        isLogin = getIntent().getBooleanExtra("isLogin",false);
        userId = getIntent().getStringExtra("userId");
        token = getIntent().getStringExtra("token");
        PreferenceUtils.putString2(this,"user_id",userId);
        PreferenceUtils.putString2(this,"access_token",token);
    }

    /**
     * Length limit in weighted units rather than characters: each char from 0 to 127 counts 1 and
     * every other char counts 2.
     */
    private class ByteLengthFilter implements InputFilter {
        private final int maxLength;

        ByteLengthFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destLen = 0;
            int dp = 0;
            // Counts the existing text outside the range dstart to dend, which the input will
            // replace. It stops early once the total passes the limit, since the exact total no
            // longer matters.
            while (destLen <= maxLength && dp < dest.length()) {
                // 被替换的选中部分不计入
                if (dp >= dstart && dp < dend) {
                    dp++;
                    continue;
                }
                char ch = dest.charAt(dp++);
                if (ch >= 0 && ch <= 127) {
                    ++destLen; // 如果是ASCII码，计数加1
                } else {
                    destLen += 2;
                }
            }

            // 如果已有文本超长，不再接受输入
            if (destLen > maxLength) {
                // Returning the empty string drops the whole insertion.
                return "";
            }

            int sp = start;
            // Adds the new characters until the total first passes the limit; sp then points just
            // after the character that crossed it.
            while (destLen <= maxLength && sp < end) {
                char ch = source.charAt(sp++);
                if (ch >= 0 && ch <= 127) {
                    ++destLen; // 如果是ASCII码，计数加1
                } else {
                    destLen += 2;
                }
            }

            if (destLen > maxLength) { // 超长时去掉最后计入的字符
                // Only that last character is dropped. For example, with 79 units present,
                // inserting "ab" reaches 81 at 'b' and keeps "a", while inserting one Chinese
                // character reaches 81 and keeps nothing.
                return source.subSequence(start, sp - 1);
            } else { // 如果可以输入，返回新串
                return source.subSequence(start, sp);
            }
        }
    }
}
