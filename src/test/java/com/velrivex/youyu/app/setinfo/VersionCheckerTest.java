/*
 * Checks the About screen's version comparison: check() swaps the static AppUrls.appVersion, opens
 * AboutActivity and returns the integer the check stores under is_check_changed. The preference is
 * seeded with -2 as a marker for "not yet written", and the real version is restored in finally,
 * so tests that run later see it unchanged.
 */
package com.velrivex.youyu.app.setinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import com.velrivex.youyu.app.setinfo.Activity.AboutActivity;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check (About screen) against the backend's published 1.0.0, from older and newer installs. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the About screen with that version installed; returns what the check stored. */
    private int check(String installed) {
        // Kept so that the finally block restores it even when the wait fails.
        String version = AppUrls.appVersion;
        AppUrls.appVersion = installed;
        try {
            // -2 marks the result as not yet stored; the wait ends as soon as any other value
            // appears.
            PreferenceUtils.putInt2(app, "is_check_changed", -2);
            Robolectric.buildActivity(AboutActivity.class).setup();
            Ui.waitUntil("the version check", () -> PreferenceUtils.getInt2(app, "is_check_changed") != -2);
            return PreferenceUtils.getInt2(app, "is_check_changed");
        } finally {
            AppUrls.appVersion = version;
        }
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // 0.99.9 is below the served 1.0.0, so the check stores 1 and offers the upgrade in a
        // dialog titled with the server's version.
        assertEquals(1, check("0.99.9"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.0.0版本？", shadowOf(offer).getTitle());
        // Dismissing it lets the next check's isShowing look at a fresh state.
        offer.dismiss();

        // "1.1" against "1.0.0": the first parts are equal and the second is 1 against 0, so the
        // install counts as newer, -1 is stored and no dialog opens.
        assertEquals(-1, check("1.1"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
