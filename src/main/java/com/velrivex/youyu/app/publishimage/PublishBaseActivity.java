/*
 * Every publish screen that extends this class joins PublishActivityStack in onCreate and leaves
 * it in onDestroy. That is how finishAll can close the whole publish flow, while the stack stays
 * free of destroyed screens. Subclasses that override these lifecycle methods must call super, or
 * the stack entries and the umeng onResume/onPause pairs get out of step.
 */
package com.velrivex.youyu.app.publishimage;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Base of the publish screens: a swipe-back AppCompat activity that registers itself in
 * PublishActivityStack (so the publish flow can be closed at once with finishAll) and makes the
 * paired umeng calls in onResume and onPause.
 */
public class PublishBaseActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, so the activity is fully created before finishAll can reach
        // it.
        PublishActivityStack.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal also happens for screens closed by finishAll, because each of them is still
        // destroyed normally.
        PublishActivityStack.removeActivity(this);
    }
}
