/*
 * One long test in two halves. The first builds the splash screen as a new user would see it; the
 * second builds it again after a stored login. Each half follows every screen the app asks for
 * through Ui and writes a screenshot after each step. Both halves share the Robolectric
 * application and its preferences, so the second half relies on the login data written between
 * them.
 */
package com.velrivex.youyu.tour;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrivex.youyu.R;
import com.velrivex.youyu.SplashActivity;
import com.velrivex.youyu.VPActivity;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velrivex.youyu.app.loginandregister.api.LoginApi;

/**
 * The start command (README): starts the app from its launcher, SplashActivity with MainApplication,
 * against the backend stand-in, the way its user does, and writes a PNG of each screen it reaches
 * to target/screens/. Not part of the test run (surefire excludes *Tour); run it with
 * {@code mvn -B test -Dtest=StartTour}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {
    /**
     * Index-aligned with TAB_NAMES: the i-th tab view gets the i-th file name.
     */
    private static final int[] TABS = {R.id.homeLinearLayout, R.id.seminarLinearLayout, R.id.messageLinearLayout, R.id.meLinearLayout};
    private static final String[] TAB_NAMES = {"home", "find", "message", "me"};

    private static void tabs(NavigationActivity main, String prefix) throws Exception {
        for (int i = 0; i < TABS.length; i++) {
            Ui.click(main.findViewById(TABS[i]));
            // The condition never holds, so this only lets the tab's requests run for 1.5 s before
            // the picture is taken.
            Ui.waitUntil("the network answers", () -> false, 1500);
            // Numbers 4 to 7 follow the three pictures taken before the tabs; for example, tab 0
            // of the first run is written as first-4-tab-home.
            Ui.screenshot(main, prefix + "-" + (i + 4) + "-tab-" + TAB_NAMES[i]);
        }
    }

    @Test
    public void tour() throws Exception {
        System.out.println("backend stand-in at " + Backend.server().baseUrl());
        // First launch of this version: splash, the 3-page intro, its last page opens the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.screenshot(splash, "first-1-splash");
        VPActivity intro = Ui.follow(VPActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        for (int page = 0; page < 3; page++) {
            // Passing false switches pages without the scroll animation, so the page is already in
            // place when the screenshot draws it.
            pager.setCurrentItem(page, false);
            Ui.screenshot(intro, "first-2-intro-page" + (page + 1));
        }
        Ui.click(intro.findViewById(R.id.ivShip));
        NavigationActivity guest = Ui.follow(NavigationActivity.class);
        Ui.screenshot(guest, "first-3-main");
        tabs(guest, "first");

        // Relaunch of the same version with a stored login (a seed account of the stand-in).
        Application app = RuntimeEnvironment.getApplication();
        // Logs in through the app's own API client to obtain a real id and access token for that
        // account.
        JSONObject data = new JSONObject(LoginApi.accountLogin("tour", "13800000001",
                Accounts.encrypted(Accounts.PASSWORD), "test-device", "", "", "")).getJSONObject("data");
        // Stored before the second splash is built, so that screen starts with a login already
        // present.
        PreferenceUtils.putBoolean2(app, "isActive", true);
        PreferenceUtils.putString2(app, "userId", data.getString("id"));
        PreferenceUtils.putString2(app, "access_token", data.getString("access_token"));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.screenshot(again, "relaunch-1-splash");
        // The splash finishing itself marks the end of the auto-login, so isFinishing is the
        // condition to wait on.
        Ui.waitUntil("the auto-login", again::isFinishing);
        NavigationActivity main = Ui.follow(NavigationActivity.class);
        Ui.waitUntil("the network answers", () -> false, 1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainFrameLayout).getVisibility());
        Ui.screenshot(main, "relaunch-3-main");
        tabs(main, "relaunch");
        System.out.println("screens written to target/screens/");
    }
}
