package com.martin.ads.omoshiroilib.debug.removeit;

import android.content.Context;

/**
 * Stand-in for Omoshiroi's GlobalContext: the application context the camera library works with,
 * set by the screen that opens the camera and cleared when it closes.
 */
public class GlobalContext {
    public static Context context;
}
