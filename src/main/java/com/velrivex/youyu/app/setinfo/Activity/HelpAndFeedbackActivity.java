/*
 * Shows the help and feedback screen. On creation it copies the caller's login flag and user id
 * from the launching intent into preferences, then sets up a toolbar and three text items. All
 * three clicks reach one shared handler, which picks the target by view id. Feedback starts a
 * local activity by class, while help and about go through the router to a web-view route with a
 * URL and type 1.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;

/**
 * ================================================
 * 帮助与反馈
 * ================================================
 */

@Route(path = "/SetInfo/Activity/HelpAndFeedbackActivity")
public class HelpAndFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView feedbackItem, aboutItem, helpItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        StatusBarHelper.setStatusBar(this);
        // Extras are read with the platform defaults: a missing isLogin becomes false, and a
        // missing userId arrives as null and is passed on as it is.
        PreferenceUtils.putBoolean2(HelpAndFeedbackActivity.this,
                "check_is_login",getIntent().getBooleanExtra("isLogin",false));
        PreferenceUtils.putString2(HelpAndFeedbackActivity.this,
                "user_id", getIntent().getStringExtra("userId"));
        initViews();
    }

   @Override
    protected void onDestroy() {
        super.onDestroy();
        toolbar = null;
        feedbackItem = null;
        aboutItem = null;
        helpItem = null;
    }

    /**
     * 初始化ToolBar
     */
    private void setupToolbar() {
        // Runs from initViews after the toolbar is found. The navigation arrow removes this screen
        // from ActivityStack before finishing it.
        toolbar.setTitle("帮助与反馈");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.remove(HelpAndFeedbackActivity.this);
                finish();
            }
        });
    }


    /**
     * 初始化视图并做点击
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();

        // The three items are looked up as TextView and all share this activity as their click
        // listener, so onClick must tell them apart by id.
        feedbackItem = (TextView) findViewById(R.id.rl_item_feedback);
        aboutItem = (TextView) findViewById(R.id.rl_item_about);
        helpItem = (TextView) findViewById(R.id.rl_item_help);

        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);

    }

    /**
     * 条目点击事件
     *
     * @param v 当前view
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // A view id that matches none of the three branches is ignored.
        int viewId = v.getId();
        if (viewId == R.id.rl_item_feedback) {  /* 反馈 */
            Intent intent = new Intent(HelpAndFeedbackActivity.this, AdmitFeedbackActivity.class);
            startActivity(intent);

        } else if (viewId == R.id.rl_item_help) {   /* 帮助 */
            // Both web entries send the page through the url extra with type 1 to the same route,
            // and only the URL differs.
            String url = AppUrls.helpUrl;
            ARouter.getInstance().build("/main/ShowWebViewActivity").withString("url", url).withInt("type", 1).navigation();
        } else if (viewId == R.id.rl_item_about) {
            String url = "https://h5.company.example/contact-us/contactUs.html";
            ARouter.getInstance().build("/main/ShowWebViewActivity").withString("url", url).withInt("type",1).navigation();
        }
    }
}
