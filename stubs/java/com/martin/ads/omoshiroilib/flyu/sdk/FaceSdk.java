package com.martin.ads.omoshiroilib.flyu.sdk;

import android.content.Context;

/**
 * Stand-in for the FaceU filter SDK set-up of Omoshiroi: keeps the application context the filters
 * load their resources with.
 */
public class FaceSdk {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
