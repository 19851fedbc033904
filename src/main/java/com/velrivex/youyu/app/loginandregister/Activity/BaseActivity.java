/*
 * Base for screens in this package that locks them to portrait and reports resume and pause to
 * MobclickAgent. It also keeps ActivityStack's list in step with each screen's lifetime. Each
 * instance adds itself in onCreate and removes itself in onDestroy, and a back key press removes
 * it early.
 */
package com.velrivex.youyu.app.loginandregister.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.lib.util.ErrorLog;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLog.logError("trace="+this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The screen may be removed again in onDestroy; that is harmless because
            // removeActivity checks membership before removing.
            ActivityStack.removeActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
