/*
 * Launches SplashActivity with READ_PHONE_STATE already granted and a device id set on the shadow
 * TelephonyManager. It then checks that no permission request was made during setup, that the id
 * was stored under DEVICE_TOKEN, and that PermissionHelper.hasPermissions is false when one of the
 * permissions passed has not been granted.
 */
package com.velrivex.youyu.lib.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.velrivex.youyu.SplashActivity;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permissions the app's own package holds are the ones that count. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void aHeldPermissionIsUsedWithoutAskingAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null last request means the activity asked for no runtime permission while it was set
        // up.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("device-1", PreferenceUtils.getString3(app, "DEVICE_TOKEN"));
        // every permission asked for must be held
        assertFalse(PermissionHelper.hasPermissions(splash, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH));
    }
}
