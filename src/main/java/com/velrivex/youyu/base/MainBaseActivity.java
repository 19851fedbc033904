/*
 * Base swipe-back activity. On create it logs itself, styles the status bar, joins the shared
 * ActivityStack and registers a receiver for the "PSW_CHANGED" action; on destroy it leaves the
 * stack and unregisters. A matching broadcast shows a non-cancelable dialog carrying the intent's
 * "msg" extra, and its confirm button finishes every stacked activity. Each live instance holds
 * its own receiver, so one broadcast raises one dialog per live activity.
 */
package com.velrivex.youyu.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MainBaseActivity extends SwipeBackActivity {

    private BroadcastReceiver mBroadcast;
    /**
     * Public paging state kept for subclasses; mNum starts at 20.
     */
    public boolean mCanLoadMore = true;
    public boolean mCanRefresh = true;
    public String mPage = "";
    public int mNum = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLog.logError("yana="+this);
        StatusBarHelper.setStatusBar(this);
        ActivityStack.getInstance().addActivity(this);

        // Created and registered once here, so onDestroy finds a receiver to unregister.
        mBroadcast = new PswChangedReceiver();
        if(mBroadcast!=null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("PSW_CHANGED");
            // With the permission argument, only senders that hold AppUtil.BROADCAST_PERMISSION
            // can deliver this action here.
            registerReceiver(mBroadcast,filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the imported analytics agent, using this activity as the context.
        MobclickAgent.onPause(MainBaseActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // This pairs with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(mBroadcast!=null){
            unregisterReceiver(mBroadcast);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaves the stack as soon as back is pressed, before the default handling runs;
            // onDestroy then calls removeActivity a second time for the same activity.
            ActivityStack.getInstance().removeActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    class PswChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("PSW_CHANGED".equals(intent.getAction())){
                String msg = intent.getStringExtra("msg");
                final MaterialDialog dialog=new MaterialDialog(MainBaseActivity.this);
                dialog.setTitle("提示").setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only closes the dialog; nothing else happens on this button.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed before finishAll runs, so it is gone when
                                // the activities finish.
                                dialog.dismiss();
                                ActivityStack.getInstance().finishAll();
                            }
                        })
                        .show();
            }
        }
    };
}
