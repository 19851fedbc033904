/*
 * Checks, under Robolectric, that AppUtil.hasPermissions is true only when every permission passed
 * is held: the same two-permission call fails first and passes once CAMERA is granted through the
 * application's shadow, so only that grant changes the outcome.
 */
package com.velrivex.youyu.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    @Test
    public void everyPermissionAskedForMustBeHeld() {
        Application app = RuntimeEnvironment.getApplication();
        // INTERNET has no app op; CAMERA has one and is not granted yet
        assertFalse(AppUtil.hasPermissions(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppUtil.hasPermissions(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
    }
}
