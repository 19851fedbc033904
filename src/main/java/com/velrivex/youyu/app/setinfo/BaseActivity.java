/*
 * Base activity that locks the screen to portrait, adds each instance to ActivityStack on creation
 * and removes it on destroy or back press, and reports resume and pause to MobclickAgent. While
 * the activity is resumed, it listens for two password broadcasts. PSW_CHANGED_TAG sets the
 * isMyChangedPwd preference flag. PSW_CHANGED shows a non-cancelable dialog with the broadcast's
 * message only when that flag is unset, and then clears the flag. Registering the receiver in
 * onResume and unregistering it in onPause must stay paired.
 */
package com.velrivex.youyu.app.setinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {

    /**
     * Created once in onCreate and reused across every resume and pause cycle, so it is registered
     * only while the activity is in the foreground.
     */
    private BroadcastReceiver passwordChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("debug=", this + "");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.push(this);
        passwordChangedReceiver = new PasswordChangedReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (passwordChangedReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("PSW_CHANGED");
            filter.addAction("PSW_CHANGED_TAG");
            // Only broadcasters holding AppUtil.BROADCAST_PERMISSION reach this receiver; the
            // matching unregister in onPause matters because unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            registerReceiver(passwordChangedReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (passwordChangedReceiver != null) {
            unregisterReceiver(passwordChangedReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.remove(this);
    }

    class PasswordChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("PSW_CHANGED".equals(action)) {
                //重新登录
                boolean isMyChanged = PreferenceUtils.getBoolean2(context, "isMyChangedPwd");
                // A PSW_CHANGED_TAG followed by PSW_CHANGED shows nothing, while a PSW_CHANGED on
                // its own shows the dialog.
                if (!isMyChanged) {
                    String msg = intent.getStringExtra("msg");
                    final MaterialDialog dialog = new MaterialDialog(BaseActivity.this);
                    dialog.setTitle("提示")
                            .setCancelable(false)
                            .setMessage(msg)
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Confirming the dialog calls ActivityStack.finishAll after
                                    // dismissing it.
                                    ActivityStack.finishAll();
                                }
                            }).show();
                }


                // Clearing the flag here, whether or not the dialog appeared, means one
                // PSW_CHANGED_TAG suppresses only the next PSW_CHANGED.
                PreferenceUtils.putBoolean2(context, "isMyChangedPwd", false);
            } else if ("PSW_CHANGED_TAG".equals(action)) {
                PreferenceUtils.putBoolean2(context, "isMyChangedPwd", true);
            }
        }
    }

}
