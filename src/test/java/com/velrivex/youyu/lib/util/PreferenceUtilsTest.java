/*
 * Checks that starting SplashActivity clears a stored checkIsLogin flag: the flag is set true
 * before the activity is built, and reads false once setup() has run it through its lifecycle up
 * to resume.
 */
package com.velrivex.youyu.lib.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velrivex.youyu.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    @Test
    public void aLaunchWithNoVersionStoredDoesNotTrustALoginFlag() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean2(app, "checkIsLogin", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(PreferenceUtils.getBoolean2(app, "checkIsLogin"));
    }
}
