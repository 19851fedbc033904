/*
 * Drives SplashActivity under Robolectric to check what happens at launch. On a fresh install the
 * three-page intro runs and then leads to the main screen. When a login from an earlier run of
 * this version is stored, the splash logs in again by itself and records the outcome in preference
 * flags. storedLogin registers a real account on the test backend and writes the preferences the
 * splash reads. relaunch builds a new splash and waits for it to hand off to NavigationActivity,
 * and flag reads a boolean back. All scenarios share one application's preferences, so each block
 * rewrites the stored login before it relaunches.
 */
package com.velrivex.youyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the first launch of a version shows the intro; a relaunch logs in again by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by every helper, so the preferences storedLogin writes are the ones the splash later
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstLaunchShowsTheIntroWhoseLastPageOpensTheMainScreen() {
        // Nothing is stored yet, so this counts as a first launch: the splash must already be
        // finishing after setup and must have started the intro.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        VPActivity intro = Ui.follow(VPActivity.class);

        ViewPager pager = intro.findViewById(R.id.viewpager);
        View enter = intro.findViewById(R.id.ivShip);
        assertEquals(3, pager.getAdapter().getCount());
        // The enter button stays hidden until the last of the three pages; index 2 is that last
        // page (pages 0 to 2).
        assertNotEquals(View.VISIBLE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());

        Ui.click(enter);
        assertTrue(intro.isFinishing());
        Ui.follow(NavigationActivity.class);
    }

    /** A stored login of this version's last run; returns the user id. */
    private String storedLogin(boolean active, String token) throws Exception {
        String[] account = Accounts.registerAndLogin(Accounts.newPhone());
        // oldVersion 1 stands for a run of this version, so the splash skips the intro and tries
        // the auto-login, which isActive turns on or off. A null token keeps the backend's real
        // one, while any other value stores a token the server never issued.
        PreferenceUtils.putInt2(app, "oldVersion", 1);
        PreferenceUtils.putBoolean2(app, "isActive", active);
        PreferenceUtils.putString2(app, "userId", account[0]);
        PreferenceUtils.putString2(app, "access_token", token == null ? account[1] : token);
        return account[0];
    }

    private void relaunch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The auto-login answers later, so this polls for the finish instead of asserting
        // isFinishing right after setup, as the first-launch test does.
        Ui.waitUntil("the splash to finish", splash::isFinishing);
        Ui.follow(NavigationActivity.class);
    }

    private boolean flag(String key) {
        return PreferenceUtils.getBoolean2(app, key);
    }

    @Test
    public void aRelaunchWithAStoredLoginLogsInAgain() throws Exception {
        storedLogin(true, null);
        relaunch();
        assertTrue(flag("auto_log_flag"));
        assertTrue(flag("checkIsLogin"));
    }

    @Test
    public void everyAutoLoginOutcomeSetsItsFlags() throws Exception {
        // 2001: the token is no longer the server's
        storedLogin(true, "stale-token");
        relaunch();
        assertFalse(flag("auto_log_flag"));
        assertFalse(flag("checkIsLogin"));
        // The expected toast says that identity verification failed and asks the user to log in
        // again.
        assertEquals("身份验证失败，请重新登录", ShadowToast.getTextOfLatestToast());

        // 1013: the account is banned
        Backend.server().setBanned(storedLogin(true, null), true);
        // The id returned by storedLogin is the one the line above banned on the backend before
        // this relaunch.
        relaunch();
        assertFalse(flag("checkIsLogin"));
        assertEquals("您的账号被封停了", ShadowToast.getTextOfLatestToast());

        // checkFail: auto-login is off, so the app goes on as the guest
        storedLogin(false, null);
        relaunch();
        // With auto-login off, the splash replaces the stored user with the guest id circle_t and
        // clears the token.
        assertEquals("circle_t", PreferenceUtils.getString3(app, "userId"));
        assertEquals("", PreferenceUtils.getString3(app, "access_token"));

        // -1: no answer from the server
        storedLogin(true, null);
        // Set to true first, so the assertion below proves that the failed request cleared it, not
        // that it was never set.
        PreferenceUtils.putBoolean2(app, "checkIsLogin", true);
        String base = FabulousUrls.httpBaseUrl;
        // Port 1 on the loopback address is expected to refuse the connection, so the request gets
        // no answer. The finally block restores the base URL so that later tests reach the backend
        // again.
        FabulousUrls.httpBaseUrl = "http://127.0.0.1:1";
        try {
            relaunch();
        } finally {
            FabulousUrls.httpBaseUrl = base;
        }
        assertFalse(flag("checkIsLogin"));

        // -2: no network; the login state is kept for later
        storedLogin(true, null);
        PreferenceUtils.putBoolean2(app, "checkIsLogin", true);
        // A null active network makes the device look offline. checkIsLogin, set to true just
        // before, must survive this path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        relaunch();
        assertTrue(flag("no_net"));
        assertTrue(flag("checkIsLogin"));
    }
}
