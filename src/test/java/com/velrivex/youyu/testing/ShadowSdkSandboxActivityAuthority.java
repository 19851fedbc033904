/*
 * Robolectric shadow whose only method reports every Intent as outside the SDK sandbox, so the
 * sandbox check made for each launched activity never needs a system context.
 */
package com.velrivex.youyu.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device's ActivityThread asks, for every activity it launches, whether the Intent is one for the
 * SDK sandbox, through its system context and the package manager. Robolectric's ActivityThread has
 * no system context and its package manager no sandbox, so an activity started the way
 * LocalActivityManager starts one (ActivityThread.startActivityNow) fails there. No Intent of this
 * app is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Neither argument is read, so a null context or Intent also gives false.
        return false;
    }
}
