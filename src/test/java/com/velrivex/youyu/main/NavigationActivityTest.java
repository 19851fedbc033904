/*
 * Drives NavigationActivity under Robolectric through its tabs, publish menu, back key and the
 * broadcasts it listens for. Each test builds a fresh activity with start(). The helpers act for
 * the user and the system: shown() checks a fragment by tag, answerPermissions() replies to the
 * last permission request, back() sends a whole key press and text() reads a label on the Me tab.
 * Results that arrive later, such as backend replies and broadcast handling, are polled with
 * Ui.waitUntil instead of being asserted at once.
 */
package com.velrivex.youyu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.activity.CameraAndVideoActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 3: the main screen's tabs, publish menu, back-to-exit and its app-wide broadcast hub. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * The application Robolectric made for this test; the tests use it to build intents, read
     * preferences, send broadcasts and grant permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity with an explicit intent and runs setup(), so it is created, started and
     * resumed before a test touches its views.
     */
    private NavigationActivity start() {
        return Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup().get();
    }

    /**
     * True only when a fragment with that tag is in the support fragment manager and is visible. A
     * tag that was never added counts as hidden, so the tab test can check all four tags after
     * every click.
     */
    private static boolean shown(NavigationActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /** The system answers the screen's last permission request with the user's choice. */
    private void answerPermissions(NavigationActivity main, int requestCode, boolean grant) {
        // The request code must match, so a test cannot answer a request it did not expect.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting on the application shadow as well makes later permission checks agree with the
        // answer passed to onRequestPermissionsResult. A denial leaves the grants as they were.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
        // Idling the main looper runs whatever the activity posted in reply, such as a dialog or a
        // started activity, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down event and then an up event, as a real key press does. The looper is idled so
     * that work posted after the press has run.
     */
    private static void back(NavigationActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFourTabsShowTheirScreens() {
        NavigationActivity main = start();
        // The four arrays are indexed together. The fifth entry returns to Home, so the loop also
        // checks that going back to the first tab hides the Me screen and shows Home again.
        int[] tabs = {R.id.homeLinearLayout, R.id.seminarLinearLayout, R.id.messageLinearLayout, R.id.meLinearLayout, R.id.homeLinearLayout};
        int[] icons = {R.id.homeImageView, R.id.seminarImageView, R.id.messageImageView, R.id.meImageView, R.id.homeImageView};
        int[] selected = {R.mipmap.home_native_select, R.mipmap.find_native_select, R.mipmap.message_native_select, R.mipmap.me_native_select, R.mipmap.home_native_select};
        String[] tags = {"homeFragmentTag", "semainarsFragmetTag", "messageFragmentTag", "meFragmentTag", "homeFragmentTag"};
        assertTrue(shown(main, "homeFragmentTag"));
        for (int i = 0; i < tabs.length; i++) {
            Ui.click(main.findViewById(tabs[i]));
            // For each tag, visible must be true exactly when it is the tag of the tab just
            // clicked.
            for (String tag : tags) {
                assertEquals(tag + " after tab " + i, tag.equals(tags[i]), shown(main, tag));
            }
            ImageView icon = main.findViewById(icons[i]);
            // getDrawable hands out a new Drawable on each call, so the selected icon is matched
            // through its constant state and not by instance.
            assertEquals(app.getDrawable(selected[i]).getConstantState(), icon.getDrawable().getConstantState());
        }
    }

    @Test
    public void thePublishMenuOpensClosesAndStartsTheGalleryAndTheCamera() {
        NavigationActivity main = start();
        View menu = main.findViewById(R.id.layout_publish);
        View publish = main.findViewById(R.id.ib_publish);
        // One click on the publish button opens the menu. Later, a click on the menu's own
        // background (layout_publish) closes it.
        Ui.click(publish);
        assertEquals(View.VISIBLE, menu.getVisibility());
        TextView tip = main.findViewById(R.id.tvChangeView);
        // The tip text comes from the backend after the menu opens, so it is polled and not read
        // at once.
        Ui.waitUntil("the backend's tip", () -> "分享你身边的新鲜事，记录每一个有趣的瞬间".equals(tip.getText().toString()));
        // the hint under the choices is no button: a tap on it leaves the menu open
        TextView hint = main.findViewById(R.id.tv_publish_hint);
        assertEquals("选择发布方式", hint.getText().toString());
        Ui.click(hint);
        assertEquals(View.VISIBLE, menu.getVisibility());
        Ui.click(menu);
        assertEquals(View.GONE, menu.getVisibility());

        // gallery (storage is granted at install on this host): it opens with the first-run tip
        Ui.click(publish);
        // Choosing a way to publish hides the menu before the next screen starts.
        Ui.click(main.findViewById(R.id.layout_image));
        assertEquals(View.GONE, menu.getVisibility());
        // The extras are those a logged-out user gets: isLogin false, the userId the app keeps
        // when nobody is logged in (the same value returns after logout below), and firstTip 1 on
        // first use.
        Intent gallery = Ui.started(ShowImagesActivity.class);
        assertFalse(gallery.getBooleanExtra("isLogin", true));
        assertEquals("circle_t", gallery.getStringExtra("userId"));
        assertEquals(1, gallery.getIntExtra("firstTip", -1));

        // camera: camera and microphone are asked for; refused, the app offers the settings instead
        Ui.click(publish);
        Ui.click(main.findViewById(R.id.layout_camera));
        // The camera choice must have made its request with code 107. The denial answers
        // PERMISSION_DENIED for every permission in that request.
        answerPermissions(main, 107, false);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // Ui.nextStarted is called until it returns null, and every intent started after the
        // refusal must have no component. So only implicit intents were started, and no app screen
        // was opened.
        Ui.click(((android.app.AlertDialog) refused).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        assertFalse(refused.isShowing());
        for (Intent i; (i = Ui.nextStarted()) != null; ) {
            assertNull(i.getComponent());
        }
        // allowed, the camera screen opens, its tip already seen
        Ui.click(publish);
        Ui.click(main.findViewById(R.id.layout_camera));
        answerPermissions(main, 107, true);
        Intent camera = Ui.started(CameraAndVideoActivity.class);
        assertFalse(camera.getBooleanExtra("flag", true));
        assertEquals(0, camera.getIntExtra("firstTip", -1));
    }

    @Test
    public void backClosesTheMenuThenExitsOnTheSecondPress() {
        NavigationActivity main = start();
        // A value in the shared CacheUtil lets the test see that exiting clears it.
        CacheUtil.getInstance().put("someone-super", "42");
        Ui.click(main.findViewById(R.id.ib_publish));
        // With the menu open, the first back press only closes the menu and shows no toast.
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.layout_publish).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The next press only shows the exit toast and keeps the activity. A third press finishes
        // it and empties the cache.
        back(main);
        assertEquals("再按一次退出超赞", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertNull(CacheUtil.getInstance().getString("someone-super"));
    }

    /**
     * Reads a TextView from meFragment's view. Each caller opens the Me tab first.
     */
    private static String text(NavigationActivity main, int id) {
        return ((TextView) main.meFragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theBroadcastHubLogsInAndOut() throws Exception {
        NavigationActivity main = start();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        assertEquals("登录/注册", text(main, R.id.show_user_name));

        // the login screen tells the app
        String phone = Accounts.newPhone();
        // A fresh phone number keeps registration from colliding with accounts made earlier on the
        // same backend.
        String[] account = Accounts.registerAndLogin(phone);
        Accounts.broadcastLogin(account);
        // The expected default display name is a fixed prefix plus the phone's last four digits.
        // For example, 13900012345 gives the prefix followed by 2345.
        String name = "有鱼" + phone.substring(phone.length() - 4);
        Ui.waitUntil("the Me tab to show the user", () -> name.equals(text(main, R.id.show_user_name)));
        // Once the name shows, the stored userId is the account's and the login flag is set. The
        // chat login finishes later, so im_log_flag is polled.
        assertEquals(account[0], PreferenceUtils.getString3(app, "userId"));
        assertTrue(PreferenceUtils.getBoolean2(app, "checkIsLogin"));
        Ui.waitUntil("the chat login", () -> PreferenceUtils.getBoolean2(app, "im_log_flag"));

        // logged out (e.g. the token expired)
        app.sendBroadcast(new Intent("USER_LOGOUT"));
        Ui.waitUntil("the logout", () -> "登录/注册".equals(text(main, R.id.show_user_name)));
        // Logout puts back the logged-out userId, empties the access token and clears the login
        // flag.
        assertEquals("circle_t", PreferenceUtils.getString3(app, "userId"));
        assertEquals("", PreferenceUtils.getString3(app, "access_token"));
        assertFalse(PreferenceUtils.getBoolean2(app, "checkIsLogin"));

        // the password changed elsewhere: logged out, told so, and sent to log in
        Accounts.broadcastLogin(account);
        Ui.waitUntil("the Me tab to show the user", () -> name.equals(text(main, R.id.show_user_name)));
        app.sendBroadcast(new Intent("PSW_CHANGED").putExtra("msg", "密码已修改"));
        Ui.waitUntil("the logout", () -> "登录/注册".equals(text(main, R.id.show_user_name)));
        assertFalse(PreferenceUtils.getBoolean2(app, "checkIsLogin"));
        // The dialog shows the broadcast's msg extra as its message. Its btn_n button starts the
        // login activity whose class is checked below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码已修改", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Ui.click(dialog.findViewById(R.id.btn_n));
        assertEquals("com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity",
                Ui.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPostBeingPublishedLocksThePublishButtonUntilItsOutcome() {
        NavigationActivity main = start();
        View publish = main.findViewById(R.id.ib_publish);
        // fresh_save_success locks the publish button. An ImageAndFreshSendState broadcast with
        // state 1 and code 5000 is a failed outcome, and it unlocks the button again.
        app.sendBroadcast(new Intent("fresh_save_success"));
        Ui.waitUntil("the lock", () -> !publish.isEnabled());
        app.sendBroadcast(new Intent("ImageAndFreshSendState").putExtra("state", "1").putExtra("code", "5000"));
        Ui.waitUntil("the unlock after a failure", publish::isEnabled);
    }
}
