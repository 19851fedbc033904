package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure: analytics set-up that records nothing (the real AAR's bytecode
 * can't be loaded under Robolectric, and no analytics leave this build).
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Sets nothing up here, unlike Umeng's initialisation.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
