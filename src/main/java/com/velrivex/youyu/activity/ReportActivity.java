/*
 * Lets the user report either another user's profile or a post. The user picks one of five reasons
 * by tapping its row, types an explanation of up to 200 characters, and sends with the toolbar
 * item. Intent extras identify the target: ActivityType "1" reports otherId, and any other value
 * reports freshId. A TextWatcher keeps textLength current, and sending is refused while it is 0.
 * The submission runs on an IO thread and maps the returned code to a toast or a logout broadcast,
 * while the activity finishes right after starting the request. The ids, the chosen reason and the
 * text length are saved and restored across recreation.
 */
package com.velrivex.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

@Route(path = "/main/ReportActivity")
public class ReportActivity extends MainBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;

    private Button reasonOneButton;
    private Button reasonTwoButton;
    private Button reasonThreeButton;
    private Button reasonFourButton;
    private Button reasonFiveButton;
    private EditText contentEdit;

    private String otherId;//被举报的用户id
    private String freshId;//被举报的动态id
    private String activityType;//1:用户资料界面    2:动态
    /**
     * Starts as the first reason's label, so sending without tapping a row reports under that
     * reason.
     */
    private String reportType = "色情/暴力";
    private MenuItem sendItem;

    /**
     * Mirrors the current length of contentEdit, from 0 to 200 because of the length filter.
     */
    private int textLength = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        StatusBarHelper.setStatusBar(this);

        otherId = getIntent().getStringExtra("otherId");
        activityType = getIntent().getStringExtra("ActivityType");
        freshId = getIntent().getStringExtra("freshId");

        initToolbar();
        initViews();


        // Has to run after initViews, since that is where contentEdit is assigned.
        addTextWatcher(contentEdit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("otherId",otherId);
        outState.putString("ActivityType",activityType);
        outState.putString("freshId",freshId);
        outState.putString("type",reportType);
        outState.putInt("textLength",textLength);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore runs after onCreate, so these saved values replace the ones onCreate read from
        // the intent.
        otherId = savedInstanceState.getString("otherId");
        activityType = savedInstanceState.getString("ActivityType");
        freshId = savedInstanceState.getString("freshId");
        reportType = savedInstanceState.getString("type");
        textLength = savedInstanceState.getInt("textLength");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    private void releaseViews() {
        toolbar = null;

        reasonOneButton = null;
        reasonTwoButton = null;
        reasonThreeButton = null;
        reasonFourButton = null;
        reasonFiveButton = null;
        contentEdit = null;
        sendItem = null;

        // Only a hint to the VM to collect, issued after the view references above are dropped.
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        // The send item is kept so releaseViews can drop it later.
        sendItem = menu.findItem(R.id.send);
        sendItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            // With an empty explanation a toast asks for one and nothing is sent, so the screen
            // stays open.
            if (textLength > 0) {
                // "1" reports the user in otherId with type "1"; any other value reports the post
                // in freshId with type "2".
                if (activityType.equals("1"))
                    submitReport(contentEdit.getText().toString(), otherId, reportType, "1");
                else
                    submitReport(contentEdit.getText().toString(), freshId, reportType, "2");

                // The request is already running asynchronously, so the keyboard is hidden and the
                // activity finishes without waiting for the result.
                DisplayUtil.hideKeyboard(contentEdit);
                // Uses the static removeActivity of the login-and-register ActivityStack, while
                // the toolbar back arrow uses the app ActivityStack instance.
                com.velrivex.youyu.app.loginandregister.ActivityStack.removeActivity(ReportActivity.this);
                ReportActivity.this.finish();
            } else {
                ToastUtil.showShort(ReportActivity.this, "请填写补充说明");
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我要举报");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(ReportActivity.this);
                ReportActivity.this.finish();
            }
        });
    }

    private void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        reasonOneButton = findViewById(R.id.button_one);
        reasonTwoButton = findViewById(R.id.button_two);
        reasonThreeButton = findViewById(R.id.button_three);
        reasonFourButton = findViewById(R.id.button_four);
        reasonFiveButton = findViewById(R.id.button_five);
        contentEdit = findViewById(R.id.edit_report);
        findViewById(R.id.layout_one).setOnClickListener(this);
        findViewById(R.id.layout_two).setOnClickListener(this);
        findViewById(R.id.layout_three).setOnClickListener(this);
        findViewById(R.id.layout_four).setOnClickListener(this);
        findViewById(R.id.layout_five).setOnClickListener(this);
        // Caps the explanation at 200 characters, which also bounds textLength.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
    }

    /**
     * Gives the first button the selected background and the other four the unselected one; the
     * order of the last four does not matter.
     */
    private void highlightReason(Button trueButton, Button false1, Button false2, Button false3, Button false4) {
        trueButton.setBackgroundResource(R.mipmap.report_true);
        false1.setBackgroundResource(R.mipmap.report_false);
        false2.setBackgroundResource(R.mipmap.report_false);
        false3.setBackgroundResource(R.mipmap.report_false);
        false4.setBackgroundResource(R.mipmap.report_false);
    }

    @Override
    public void onClick(View v) {
        // Any reason row tap hides the keyboard first.
        DisplayUtil.hideKeyboard(v);
        // Each row highlights its own button and stores the label that is sent as the report type.
        switch (v.getId()) {
            case R.id.layout_one: {
                highlightReason(reasonOneButton, reasonTwoButton, reasonThreeButton, reasonFourButton, reasonFiveButton);
                reportType = "色情/暴力";
                break;
            }
            case R.id.layout_two: {
                highlightReason(reasonTwoButton, reasonOneButton, reasonThreeButton, reasonFourButton, reasonFiveButton);
                reportType = "骚扰我";
                break;
            }
            case R.id.layout_three: {
                highlightReason(reasonThreeButton, reasonTwoButton, reasonOneButton, reasonFourButton, reasonFiveButton);
                reportType = "钓鱼欺诈";
                break;
            }
            case R.id.layout_four: {
                highlightReason(reasonFourButton, reasonTwoButton, reasonOneButton, reasonThreeButton, reasonFiveButton);
                reportType = "诽谤/造谣";
                break;
            }
            case R.id.layout_five: {
                highlightReason(reasonFiveButton, reasonTwoButton, reasonOneButton, reasonThreeButton, reasonFourButton);
                reportType = "其他";
                break;
            }
        }
    }

    /**
     * @param reason        补充说明
     * @param reportContent 被举报的用户或动态id
     * @param type          举报type
     * @param ActivityType  1:用户资料界面   2:动态
     */
    private void submitReport(final String reason, final String reportContent,
                              final String type, final String ActivityType) {
        // The network check runs on the IO thread; without a network no request is made and the
        // local code "-2" is emitted instead.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String returnStr;
                if (NetworkUtils.isNetworkAvailable(ReportActivity.this))
                    returnStr = NoveltyDataManager.reportNovelty(
                            PreferenceUtils.getString3(ReportActivity.this, "userId"),
                            type, ActivityType, reportContent, reason);
                else
                    returnStr = "-2";

                emitter.onNext(returnStr);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String returnStr) throws Exception {

                // "0" means success, "2001" broadcasts an intent with action USER_LOGOUT instead
                // of showing a toast, "-2" is the no-network code from above, and any other value
                // counts as a failure.
                if ("0".equals(returnStr)) {
                    ToastUtil.showShort(ReportActivity.this, "举报成功");
                } else if("2001".equals(returnStr)) {
                    Intent intent = new Intent("USER_LOGOUT");
                    sendBroadcast(intent);
                } else if("-2".equals(returnStr)){
                    ToastUtil.showShort(ReportActivity.this, "没有网络连接，请稍后再试");
                } else {
                    ToastUtil.showShort(ReportActivity.this, "举报失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A thrown error is only logged, and no toast tells the user the report failed.
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }
}
