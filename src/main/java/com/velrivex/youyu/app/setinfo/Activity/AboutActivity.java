/*
 * Shows the about screen: it fills a version label from AppUrls.appVersion, wires the toolbar back
 * arrow and a service-terms link, and calls VersionChecker.checkVersion on each onCreate. The back
 * arrow removes this activity from ActivityStack before finishing it. The terms link opens a
 * bundled HTML page through an ARouter route.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.VersionChecker;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.view.StatusBarHelper;

/**
 * ARouter resolves navigation requests for this path to this activity.
 */
@Route(path = "/SetInfo/Activity/AboutActivity")
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private TextView serviceRuleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initServiceRuleView, because both look up
        // views by id and would get null otherwise.
        setContentView(R.layout.activity_about);
        StatusBarHelper.setStatusBar(this);
        initToolbar();
        initServiceRuleView();
        initStatistics();
        TextView showVersionTv = (TextView) findViewById(R.id.showVersion);
        showVersionTv.setText(AppUrls.appVersion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the view references after destroy stops these fields from holding the finished
        // activity's views.
        serviceRuleView = null;
        toolbar = null;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 左上角导航按钮点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removed from ActivityStack first, so the stack no longer tracks this instance
                // once it finishes.
                ActivityStack.remove(AboutActivity.this);
                AboutActivity.this.finish();
            }

        });

    }

    private void initServiceRuleView() {

        serviceRuleView = (TextView) findViewById(R.id.tv_service_rule);
        serviceRuleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the terms view registers this listener; the route passes the asset URL and the type
        // 1 extra to the web view screen.
        if (v.getId() == R.id.tv_service_rule){
            ARouter.getInstance().build("/main/ShowWebViewActivity")
                    .withString("url", "file:///android_asset/agreement.html")
                    .withInt("type", 1)
                    .navigation();
        }
    }

    private void initStatistics() {
        VersionChecker.checkVersion(this, "1");
    }
}
