package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent: page statistics that record nothing (see UMConfigure).
 */
public class MobclickAgent {

    /**
     * Records nothing here; Umeng's counts page sessions.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
