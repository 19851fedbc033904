/*
 * Lets the user edit their nickname and send it to the server. onCreate restores or reads the
 * starting name, loads the user record and token from preferences, and installs
 * NicknameInputFilter. That filter caps the field at 20 characters and cuts inserted text at the
 * first space, <, > or /, flashing a tip through showTip. The save menu item runs commitNickname,
 * which reads the field on an io thread, calls UserApi.alterNickname and handles the returned code
 * on the main thread. On "0" the cached user record is updated, broadcast and stored before the
 * screen closes.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;

/**
 * 输入新用户昵称
 * 昵称最多20个字符，不支持空格和<>/字符
 */

public class UpdateNicknameActivity extends BaseActivity {
    /**
     * Starts as "" and is overwritten with the field text inside commitNickname; the result
     * handler reads it afterwards to pick the toast and to update the stored record.
     */
    private String nickName = "";
    private TopAssistTextView tipView;
    private String userId;
    private String token;
    private String nameHint;
    /**
     * Last result code from the server; saved and restored with the instance state along with the
     * other strings.
     */
    private String code;
    private ImageView clearView;//清空按钮
    private EditText nicknameEdit;
    private MenuItem saveItem;
    private MaterialProgressDialog loadingDialog;
    /**
     * Gate for tips: true means a new tip may start. showTip sets it false and the animation
     * finish listener sets it back, so tips requested while one is still animating are dropped,
     * not queued.
     */
    private boolean tipShown = true;
    /**
     * Parsed from the "user_info" preference in loadUserInfo; stays null if that preference is
     * missing or does not parse, and every use below checks for null.
     */
    private UserInfoTableBean userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved fields are used; only a fresh start takes the starting name from
        // the "nickname" intent extra. loadUserInfo then always reassigns token from preferences,
        // and reassigns userId whenever the stored record parses.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            token = savedInstanceState.getString("token");
            nickName = savedInstanceState.getString("nickName");
            code = savedInstanceState.getString("code");
            nameHint = savedInstanceState.getString("nameHint");
        }else {
            nameHint = getIntent().getStringExtra("nickname");
        }
        setContentView(R.layout.activity_update_nickname);
        StatusBarHelper.setStatusBar(UpdateNicknameActivity.this);
        loadUserInfo();
        nicknameEdit = (EditText) findViewById(R.id.et_update_nickname);
        clearView = (ImageView) findViewById(R.id.iv_new_nickName_clear);
        bindClearButton(nicknameEdit,clearView);
        tipView = (TopAssistTextView) findViewById(R.id.tv_tip_assist);
        // Reopens the tip gate once the tip animation ends, so the next invalid character can show
        // a tip again.
        tipView.setAnimationFinishListener(new TopAssistTextView.AnimationFinishListener() {
            @Override
            public void onAnimationFinish() {
                tipShown = true;
            }
        });
        initToolbar();
        // The text is set before the filter is installed, so the starting name is not checked
        // against the 20-character limit or the banned characters.
        nicknameEdit.setText(nameHint);
        String name = nicknameEdit.getText().toString().trim();
        if (name != null){
            // The cursor goes to the trimmed length, which is the end of the text unless the name
            // has surrounding whitespace.
            nicknameEdit.setSelection(name.length());
        }
        nicknameEdit.setFilters(new InputFilter[]{new NicknameInputFilter(20)});
        // Created once here; commitNickname shows it before each request and the result handler
        // dismisses it.
        loadingDialog = new MaterialProgressDialog(this,"",true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction the view and data references are nulled; the async result handlers
        // check loadingDialog, nicknameEdit and userInfo for null, so a late result skips the
        // steps that need them.
        releaseViews();
    }
    private  void releaseViews(){
        nicknameEdit = null;
        saveItem = null;
        clearView = null;
        if (tipView != null){
            tipView.clearAnimation();
            tipView = null;
        }
        loadingDialog = null;
        userInfo = null;
    }
    private void showTip(String tip){
        // Does nothing while a tip is already on screen or after the view has been released.
        if (tipView != null && tipShown){
            tipShown = false;
            tipView.showTemporarily(tip);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate, or a restored screen loses its values.
        savedInstanceState.putString("userId", this.userId);
        savedInstanceState.putString("token",this.token);
        savedInstanceState.putString("nickName",this.nickName);
        savedInstanceState.putString("code",this.code);
        savedInstanceState.putString("nameHint",this.nameHint);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        // The item is kept in a field, but clicks are dispatched by id in onOptionsItemSelected.
        saveItem = menu.findItem(R.id.save);
        saveItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //处理toolbar back
        if (item.getItemId() == android.R.id.home) {
            // Back removes the activity from ActivityStack before finishing, the same steps as the
            // success and same-name paths.
            ActivityStack.remove(UpdateNicknameActivity.this);
            finish();
        }else if (item.getItemId() == R.id.save){
            commitNickname();
        }
        return super.onOptionsItemSelected(item);
    }
    private void initToolbar(){
        //配置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置昵称");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void commitNickname(){
        // The dialog is shown before the network check, so the no-network branch below must
        // dismiss it again.
        if (loadingDialog != null) loadingDialog.show();
        if (NetworkUtils.isNetworkAvailable(this)){
            // The body runs on Schedulers.io(). It copies the field text into nickName and, when
            // non-empty, sends it with userId and token and emits the returned code. An empty
            // field emits "1000" locally without a request. If the field was released, only
            // completion is emitted.
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    if (nicknameEdit != null){
                        nickName = nicknameEdit.getText().toString();
                        if (nickName.length() > 0){
                            code = UserApi.alterNickname("更新昵称",userId,token,nickName);
                            e.onNext(code);
                        }else {
                            //未填写
                            e.onNext("1000");
                        }
                    }
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    // Every result first dismisses the dialog, whatever the code.
                                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                                    // Example trace: saving "abc" emits whatever alterNickname
                                    // returns, and "0" stores "abc" in userInfo and closes the
                                    // screen. An empty field emits "1000", and since nickName has
                                    // length 0 the empty-name toast is shown.
                                    switch (s) {
                                        case "2001"://通知退出登录
                                            // Only broadcasts USER_LOGOUT; this screen itself
                                            // stays open.
                                            sendBroadcast(new Intent("USER_LOGOUT"));
                                            break;
                                        case "1000":
                                            if (nickName != null){
                                                if (nickName.length() > 0){
                                                    ToastUtil.showShort(UpdateNicknameActivity.this,"昵称不能包含\"<>/\"和\"空格\"");
                                                }else {
                                                    ToastUtil.showShort(UpdateNicknameActivity.this,"昵称不能为空");
                                                }
                                            }else {
                                                ToastUtil.showShort(UpdateNicknameActivity.this,"昵称不能为空");
                                            }
                                            break;
                                        case "0"://修改成功
                                            // The record is serialized once, and the same JSON is
                                            // broadcast with type 2 and written to "user_info", so
                                            // listeners and the next loadUserInfo see identical
                                            // data. Without a record, only the toast and close
                                            // happen.
                                            if (userInfo != null){
                                                userInfo.setUserName(nickName);
                                                String userInfoString = JsonUtil.toJson(userInfo);
                                                sendBroadcast(new Intent("UPDATE_USER_INFO").putExtra("USER_INFO",userInfoString).putExtra("type",2));
                                                PreferenceUtils.putString2(UpdateNicknameActivity.this,"user_info",userInfoString);
                                            }
                                            ToastUtil.showShort(UpdateNicknameActivity.this,"修改成功");
                                            ActivityStack.remove(UpdateNicknameActivity.this);
                                            finish();
                                            break;
                                        case "-100"://修改失败
                                            ToastUtil.showShort(UpdateNicknameActivity.this,"昵称修改失败");
                                            break;
                                        case "-1"://修改失败
                                            ToastUtil.showShort(UpdateNicknameActivity.this,"昵称修改失败");
                                            break;
                                        case "1013"://用户被封停
                                            ToastUtil.showShort(UpdateNicknameActivity.this,"用户被封停");
                                            break;
                                        case "1015":
                                            // A name differing from the stored one shows the
                                            // already-exists toast. An equal name, or a missing
                                            // record, closes the screen without a message.
                                            if (userInfo != null && !userInfo.getUserName().equals(nickName)){
                                                ToastUtil.showShort(UpdateNicknameActivity.this,"昵称已存在");
                                            }else {
                                                //昵称与当前相同
                                                ActivityStack.remove(UpdateNicknameActivity.this);
                                                finish();
                                            }
                                            break;
                                        default:
                                            ToastUtil.showShort(UpdateNicknameActivity.this,"修改失败");
                                            break;
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Request errors are only printed.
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
            ToastUtil.showNoNetwork(UpdateNicknameActivity.this);
            // The dialog was shown at the top of commitNickname, so it is closed here when no
            // request is made.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }
    /**
     *从SP中读取用户信息
     */
    private void loadUserInfo(){
        // Reads the stored record JSON and the access token; userId comes only from the parsed
        // record.
        String userInfoString = PreferenceUtils.getString3(this,"user_info");
        token = PreferenceUtils.getString3(this,"access_token");
        if (userInfoString != null){
            userInfo = (UserInfoTableBean) JsonUtil.fromJson(userInfoString, UserInfoTableBean.class);
            if (userInfo != null){
                userId = userInfo.getUserId();
            }
        }
    }

    /**
     * 绑定输入框与清空按钮的状态
     */
    private void bindClearButton(final EditText editText, final ImageView delete) {
        // beforeTextChanged sees the old text and onTextChanged the new, so after each edit the
        // button visibility follows the new text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s != null && delete != null) {
                    if (s.length() > 0) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && delete != null) {
                    if (s.length() > 0) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (delete != null)
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher above, which hides the clear button.
                    if (editText != null) editText.setText("");
                }
            });
    }

    /**
     * 查找昵称中第一个不支持的字符（空格、<、>、/）
     * @param chars 输入的字符
     * @return 不支持字符的索引，没有则返回-1
     */
    private int findInvalidCharIndex(String chars) {
        // Integer.MAX_VALUE means not found yet, so each later index can be compared with a plain
        // <. indexOf returns -1 for an absent character, and the > -1 checks skip that. Example:
        // "a/b c" gives space at 3 and "/" at 1, so 1 is returned.
        int max = Integer.MAX_VALUE;
        int result = chars.indexOf(" ");
        if (result >= max || result <= -1){
            result = max;
        }
        int t2 = chars.indexOf("<");
        if (t2 < result && t2 > -1){
            result = t2;
        }
        int t3 = chars.indexOf(">");
        if (t3 < result && t3 > -1){
            result = t3;
        }
        int t4 = chars.indexOf("/");
        if (t4 < result && t4 > -1){
            result = t4;
        }
        if (result == max){
            return -1;
        }else {
            return result;
        }
    }

    /**
     * Installed with limit 20 in onCreate. filter returns the text that replaces the inserted
     * range, so returning an empty string rejects the insertion.
     */
    private class NicknameInputFilter implements InputFilter {
        private int maxLength;
        public NicknameInputFilter(int maxLength){
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int end0 = end;
            int sourceLength = dest.length();
            // Number of inserted characters that still fit: the inserted count, capped at
            // maxLength minus the current field length, never below 0. Example: field of 18 chars,
            // paste of 5 → room 2.
            int room = Math.max(0, Math.min(end - start, maxLength - sourceLength));//还能输入的字符数
            // The truncating branch is taken when end plus the current field length exceeds
            // maxLength.
            if (end0 + sourceLength > maxLength){//存在字符被截掉的可能
                if (source != null) {
                    String sourceString = source.toString();
                    // The index is searched in the whole source string, not only from start.
                    int index = findInvalidCharIndex(sourceString);
                    if (index != -1){//存在错误字符
                        showTip("昵称不能包含\"<>/\"和\"空格\"");
                        // Keeps text from start up to the bad character, further capped by room.
                        // Example: field of 18 chars, paste "ab/cd" with start 0 and end 5 → index
                        // 2, room 2 → "ab".
                        if (index > start && index <= end){
                            source = source.subSequence(start,Math.min(index, start + room));
                        }else {
                            // A bad character at start, or outside start..end, drops the whole
                            // insertion.
                            source = "";
                        }
                    }else {
                        // No bad characters: only the part that fits is kept.
                        source = source.subSequence(start,start + room);
                    }
                }else {
                    source = "";
                }
            }else {//不会有字符被截掉
                if (source != null){
                    String sourceString = source.toString();
                    int index = findInvalidCharIndex(sourceString);
                    if (index != -1){//存在错误字符
                        showTip("昵称不能包含\"<>/\"和\"空格\"");
                        if (index > start && index <= end){
                            // Keeps the part before the bad character. Example: typing a single
                            // space gives source " ", start 0 and index 0, which fails index >
                            // start, so "" is returned and nothing is inserted.
                            source = source.subSequence(start,index);
                        }else {
                            source = "";
                        }
                    }
                }else {
                    source = "";
                }
            }
            // Returns the possibly shortened or emptied text; a source without bad characters in
            // this branch is returned unchanged.
            return source;
        }
    }
}
