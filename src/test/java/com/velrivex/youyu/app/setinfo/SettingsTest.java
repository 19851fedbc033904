/*
 * Exercises the settings area for a freshly registered account. newUser() keeps the phone and the
 * id/token pair in fields. settings() opens SettingActivity from the Me tab and waits for the
 * header and the bound-number row, so later taps hit a loaded screen. Confirmation dialogs are
 * answered through tapAndAnswer, asynchronous outcomes are awaited on toasts or view text, and
 * each test ends by asking the backend through the API classes or Backend.server(), so server
 * state is checked as well as the screen. newUser() must run before settings(), because the header
 * check reads phone.
 */
package com.velrivex.youyu.app.setinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.app.setinfo.Activity.BlackListActivity;
import com.velrivex.youyu.app.setinfo.Activity.PreferenceActivity;
import com.velrivex.youyu.app.setinfo.Activity.SettingActivity;
import com.velrivex.youyu.app.setinfo.Activity.UpdatePasswordActivity;
import com.velrivex.youyu.app.setinfo.api.AlipayApi;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.app.setinfo.api.WeiboApi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** Job 28: settings (bindings, cache, log out), change password, blacklist, notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String phone;
    /**
     * me[0] is used as the user id and me[1] as the session token, which the logout test compares
     * with the server's token.
     */
    private String[] me;

    /** A new user, logged in. */
    private void newUser() throws Exception {
        phone = Accounts.newPhone();
        me = Accounts.registerAndLogin(phone);
        // Puts the account in use, so activities built afterwards start logged in as it.
        Accounts.use(me);
    }

    /** The user opens the Me tab's settings entry from the main screen. */
    private SettingActivity settings() {
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        TextView name = main.meFragment.getView().findViewById(R.id.show_user_name);
        // The Me header's name ends with the phone's digits from index 7; waiting for it means the
        // logged-in profile has loaded before settings opens.
        Ui.waitUntil("the header", () -> name.getText().toString().endsWith(phone.substring(7)));
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_item_setting));
        SettingActivity settings = Ui.follow(SettingActivity.class);
        // A non-empty bound-number row means the binding info has arrived, and the binding
        // assertions depend on it.
        Ui.waitUntil("the bindings", () -> text(settings, R.id.tv_show_number).length() > 0);
        return settings;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and answers the dialog it must open: yes or no. */
    private static void tapAndAnswer(Activity screen, int id, boolean yes) {
        Ui.click(screen.findViewById(id));
        // The test fails here if the tap opened no dialog, instead of clicking into an older
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // btn_p confirms and btn_n declines.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btn_p : R.id.btn_n));
    }

    private void waitForToast(String text) {
        // Polls until the most recent toast has exactly this text.
        Ui.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void boundAccountsAreShownAndUnboundAndNewBindingsNeedTheirApps() throws Exception {
        newUser();
        // The bindings are made through the APIs before the screen opens, so the screen has to
        // show them on its first load.
        UserApi.bindWeChat("t", me[0], "wx-code", me[1]);
        AlipayApi.bindAlipay(me[0], me[1], "ali-code-1234");
        WeiboApi.bindWeibo(me[0], me[1], "5551234", "token");
        SettingActivity settings = settings();
        // The number is masked as the first three digits, four stars and the digits from index 7,
        // e.g. 13812345678 becomes 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.tv_show_number));
        assertEquals("取消绑定", text(settings, R.id.tv_wechat_state));
        assertEquals("已授权", text(settings, R.id.tv_zhi_state));
        // The Weibo row shows a name ending in the last four digits of the uid "5551234".
        assertEquals("微博用户1234", text(settings, R.id.rl_weibo_tv));

        // each unbinding asks first; "no" keeps the binding and the row answers again
        tapAndAnswer(settings, R.id.tv_wechat_state, false);
        // Each row is answered "no" and then "yes"; the second tap must still open a dialog, which
        // shows that "no" left the binding in place.
        tapAndAnswer(settings, R.id.tv_wechat_state, true);
        tapAndAnswer(settings, R.id.tv_zhi_state, false);
        tapAndAnswer(settings, R.id.tv_zhi_state, true);
        tapAndAnswer(settings, R.id.rl_weibo_tv, false);
        tapAndAnswer(settings, R.id.rl_weibo_tv, true);
        // All three rows return to their unbound labels only after the server has answered.
        Ui.waitUntil("the unbindings", () -> "去绑定".equals(text(settings, R.id.tv_wechat_state))
                && "未授权".equals(text(settings, R.id.tv_zhi_state))
                && "授权的微博在个人主页上显示".equals(text(settings, R.id.rl_weibo_tv)));
        JSONObject bound = new JSONObject(UserApi.getBindInfo("t", me[0], me[1])).getJSONObject("data");
        // Each of union, alipay and weibo reads "0" once unbound, so together they spell "000".
        assertEquals("000", bound.getString("union") + bound.getString("alipay") + bound.getString("weibo"));

        // binding again needs the other app, which this device doesn't have
        Ui.click(settings.findViewById(R.id.tv_wechat_state));
        // A WeChat binding is refused with a toast before anything is sent, while Alipay and Weibo
        // report a failed binding.
        waitForToast("请先安装微信");
        Ui.click(settings.findViewById(R.id.tv_zhi_state));
        waitForToast("支付宝绑定失败");
        Ui.click(settings.findViewById(R.id.rl_weibo_tv));
        waitForToast("微博绑定失败");
    }

    @Test
    public void theCacheIsClearedAndLoggingOutEndsTheSession() throws Exception {
        newUser();
        // setLength gives the file 1 MiB without writing any data.
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(1024 * 1024);
        }
        SettingActivity settings = settings();
        // 1024*1024 bytes is shown as "1.00M", so the size is given in MiB with two decimals, and
        // an empty cache as "0M".
        assertEquals("1.00M", text(settings, R.id.tv_show_cache));
        Ui.click(settings.findViewById(R.id.rl_cache_cleaner));
        Ui.waitUntil("the cache cleared", () -> "0M".equals(text(settings, R.id.tv_show_cache)));
        // Clearing deletes the files themselves, not only the figure shown.
        assertFalse(cached.exists());

        tapAndAnswer(settings, R.id.rl_exit, true);
        // Logging out clears the checkIsLogin flag.
        Ui.waitUntil("the log out", () -> !PreferenceUtils.getBoolean2(app, "checkIsLogin"));
        assertTrue(settings.isFinishing());
        // The stored userId goes back to "circle_t" after logout.
        assertEquals("circle_t", PreferenceUtils.getString3(app, "userId"));
        // The server no longer holds the token this session logged in with.
        assertNotEquals(me[1], Backend.server().sessionToken(me[0]));
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldOneAndAMatchingRepeat() throws Exception {
        newUser();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Ui.click(settings().findViewById(R.id.rl_item_update_psw));
        UpdatePasswordActivity change = Ui.follow(UpdatePasswordActivity.class);
        View submit = change.findViewById(R.id.btn_admit);
        ((EditText) change.findViewById(R.id.et_old_password)).setText("wrong111");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("newpass88");
        ((EditText) change.findViewById(R.id.et_check_new_password)).setText("newpass89");
        // The mismatched repeat is caught on the device: the toast is checked without waiting.
        Ui.click(submit);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_check_new_password)).setText("newpass88");
        Ui.click(submit);
        // With matching new passwords the request reaches the server, which refuses the wrong old
        // password, and isMyChangedPwd stays false.
        waitForToast("原始密码错误");
        assertFalse(PreferenceUtils.getBoolean2(app, "isMyChangedPwd"));
        ((EditText) change.findViewById(R.id.et_old_password)).setText(Accounts.PASSWORD);
        Ui.click(submit);
        waitForToast("新密码已生效");
        assertTrue(change.isFinishing());
        // A login code of "0" shows that the new password now logs in.
        assertEquals("0", Accounts.loginCode(phone, "newpass88"));
    }

    @Test
    public void aBlockedUserIsListedAndTakenOffTheBlacklist() throws Exception {
        String otherPhone = Accounts.newPhone();
        // The other account is registered first and only its id is kept; newUser() runs
        // afterwards, so the account in use is this test's own.
        String other = Accounts.registerAndLogin(otherPhone)[0];
        newUser();
        // The block is made through the API, so the list holds one entry on its first load.
        NoveltyInfoDataManager.addToBlackList("t", me[0], me[1], other);
        Ui.click(settings().findViewById(R.id.rl_black_list));
        BlackListActivity blacklist = Ui.follow(BlackListActivity.class);
        ListView list = blacklist.findViewById(R.id.list_black);
        Ui.waitUntil("the blocked user", () -> list.getChildCount() == 1);
        assertEquals("有鱼" + otherPhone.substring(7), text(blacklist, R.id.text_name));

        // A long press on the row opens a dialog whose confirming button removes the block.
        list.getChildAt(0).performLongClick();
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
        Ui.waitUntil("the empty list", () -> list.getAdapter().getCount() == 0);
        // Once the list is empty the placeholder layout is shown.
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.layout_empty).getVisibility());
        String left = UserApi.showBlackList("t", me[0], me[1]);
        assertEquals(0, new JSONObject(left).getJSONObject("data").getJSONArray("black_list").length());
    }

    @Test
    public void notificationPreferencesFollowTheServerAndAreSavedThere() throws Exception {
        newUser();
        // The value "5" (binary 101) shows as switches one and three on and two off; turning two
        // on makes 111, which is "7".
        UserApi.alterUserPreference(me[0], me[1], "5", "1");
        Ui.click(settings().findViewById(R.id.rl_preference));
        PreferenceActivity preferences = Ui.follow(PreferenceActivity.class);
        CompoundButton one = preferences.findViewById(R.id.button_one);
        CompoundButton two = preferences.findViewById(R.id.button_two);
        CompoundButton three = preferences.findViewById(R.id.button_three);
        Ui.waitUntil("the server's preferences", () -> one.isChecked() && !two.isChecked() && three.isChecked());

        Ui.click(two);
        // The new value is saved locally under PRE_SET and on the server, whose answer carries it
        // in the second element.
        Ui.waitUntil("the saved preference", () -> "7".equals(PreferenceUtils.getString3(app, "PRE_SET")));
        assertEquals("7", UserApi.acquireUserPreference(me[0], me[1], "1")[1]);
    }
}
