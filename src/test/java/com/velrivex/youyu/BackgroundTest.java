/*
 * Robolectric tests that start NavigationActivity against the test backend and then act on the app
 * from outside: they send messages and custom notices, broadcast intents, leave files in storage
 * and start a service. Each step polls with Ui.waitUntil until the app's asynchronous reaction
 * shows up. The checks read the notification shown, the login flags in preferences, the dialog
 * shown, the reports the server received and the stored user profile.
 */
package com.velrivex.youyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.netease.nimlib.NimCloud;
import com.velrivex.youyu.app.setinfo.SettingDataService;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Job 36: the app's receivers and services: notifications, notices, remote login, error logs, its services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The text of the notification the app shows now ("" for none; Android 8+ shows one only on a channel of the app's). */
    private String shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 102 is read; one posted under any other id counts as none.
        Notification n = shadowOf(manager).getNotification(102);
        if (n == null || n.getChannelId() == null || manager.getNotificationChannel(n.getChannelId()) == null) {
            return "";
        }
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Builds the JSON body of a custom notice: contentType selects the kind, userId the sender,
     * time sits in a nested object and preference carries the receiver's bits, while freshId is
     * fixed.
     */
    private static String notice(int type, String from, long time, int preference) {
        return "{\"contentType\":" + type + ",\"name\":\"Ada\",\"userId\":\"" + from + "\",\"freshId\":\"f1\","
                + "\"time\":{\"time\":" + time + "},\"preference\":" + preference + "}";
    }

    @Test
    public void whileTheAppIsAwayMessagesAndNoticesBecomeNotifications() throws Exception {
        String[] u = Accounts.twoUsers(Accounts.newPhone());
        ActivityController<NavigationActivity> main = Robolectric.buildActivity(NavigationActivity.class).setup();
        Ui.waitUntil("the IM login", () -> PreferenceUtils.getBoolean2(app, "im_log_flag"));

        // in front nothing is notified
        NimCloud.sendTextMessage(u[1], u[0], "hello");
        // A condition that never holds, bounded by 300, serves as a pause; the assertion after it
        // checks that no notification appeared in that time.
        Ui.waitUntil("the message", () -> false, 300);
        assertEquals("", shown());

        // the home key sends the app away
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        NimCloud.sendTextMessage(u[1], u[0], "are you there");
        Ui.waitUntil("the message's notification", () -> "超赞: are you there".equals(shown()));
        // Each notice carries a later time than the one before it (1000 up to 4000), and each
        // expected text replaces the previous one under the same id.
        NimCloud.sendCustomNotification(u[1], u[0], notice(2, u[1], 1000, -1));
        Ui.waitUntil("the comment's notification", () -> "超赞: Ada评论了你的超赞时刻".equals(shown()));
        // follows notified only when the user's preference has its bit (4) set
        NimCloud.sendCustomNotification(u[1], u[0], notice(4, u[1], 2000, 0b1101111));
        // 0b1101111 leaves the 16 bit (bit index 4) clear and 0b1111111 sets it, so only the
        // second follow notice, sent at 4000, is notified.
        Ui.waitUntil("the follow", () -> false, 300);
        assertEquals("超赞: Ada评论了你的超赞时刻", shown());
        // A like is not gated by that bit: it is notified with the same preference that held back
        // the follow.
        NimCloud.sendCustomNotification(u[1], u[0], notice(1, u[1], 3000, 0b1101111));
        Ui.waitUntil("the like's notification", () -> "超赞: Ada点赞了你的超赞时刻".equals(shown()));
        NimCloud.sendCustomNotification(u[1], u[0], notice(4, u[1], 4000, 0b1111111));
        Ui.waitUntil("the follow's notification", () -> "超赞: Ada关注了你".equals(shown()));

        // back in front: the notifications go
        main.pause().resume();
        assertEquals("", shown());
    }

    @Test
    public void aLoginIsReportedWithThisDeviceAndAPasswordChangedElsewhereLogsOut() throws Exception {
        // Permission and device id are set before the main screen is built, so the login report
        // can read this id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        String[] account = Accounts.registerAndLogin(Accounts.newPhone());
        Accounts.broadcastLogin(account);
        Ui.waitUntil("the login on this device to be reported", () -> !Backend.server().loginDevices(account[0]).isEmpty());
        // Exactly one device is recorded for the account, and it is the id set above.
        assertEquals(Arrays.asList("358240051111110"), Backend.server().loginDevices(account[0]));

        // the user's own change of the password (told the same way) keeps the login
        PreferenceUtils.putBoolean2(app, "isMyChangedPwd", true);
        // With isMyChangedPwd set just above, the app answers the notice by clearing that flag,
        // which the wait below detects, while checkIsLogin stays true.
        String changed = "{\"contentType\":5,\"msg\":\"密码已在其他地方修改，请重新登录\"}";
        NimCloud.sendCustomNotification("system", account[0], changed);
        Ui.waitUntil("the notice", () -> !PreferenceUtils.getBoolean2(app, "isMyChangedPwd"));
        assertTrue(PreferenceUtils.getBoolean2(app, "checkIsLogin"));

        // changed elsewhere: logged out and told so
        NimCloud.sendCustomNotification("system", account[0], changed);
        // The same notice sent again, now with the flag cleared, clears checkIsLogin and shows the
        // notice's msg in a dialog.
        Ui.waitUntil("the logout", () -> !PreferenceUtils.getBoolean2(app, "checkIsLogin"));
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("密码已在其他地方修改，请重新登录", ((TextView) told.findViewById(R.id.message)).getText().toString());
        assertTrue(told.isShowing());
    }

    /**
     * Writes the text as UTF-8, replacing any earlier content; the stream is closed even when the
     * write fails.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void errorLogsAndCrashesAreReportedOnceAndAProfileChangeIsKept() throws Exception {
        String[] u = Accounts.twoUsers(Accounts.newPhone());
        File logs = new File(Environment.getExternalStorageDirectory(), "ErrorLog");
        logs.mkdirs();
        // System.nanoTime makes the crash text unique per run, so reports left on the server by
        // earlier runs cannot match it.
        String crash = "java.lang.NullPointerException " + System.nanoTime() + "\n";
        write(new File(logs, "1.log"), crash);
        write(new File(logs, "2.log"), crash);
        write(new File(logs, "3.log"), "android.support.v4.app.Fragment$InstantiationException: Unable to instantiate fragment "
                + "com.velrivex.youyu.fragment.CommentFragment: could not find Fragment constructor");
        // Reports are compared only from this count on, so earlier reports on the shared server do
        // not matter.
        int before = Backend.server().errorReports().size();

        // the main screen uploads the logs left by earlier runs, each text once, and deletes them
        Robolectric.buildActivity(NavigationActivity.class).setup();
        // All three files go, yet the expected reports hold the crash text only once: the two
        // identical logs give one report and the fragment-instantiation log gives none.
        Ui.waitUntil("the logs to go", () -> logs.listFiles().length == 0);
        // a crash reported while running
        app.sendBroadcast(new Intent("Crash_App_Message").putExtra("message", "crash " + crash));
        // Two new reports in all: one from the files and one from the broadcast.
        Ui.waitUntil("the crash report", () -> Backend.server().errorReports().size() == before + 2);
        List<String> reports = Backend.server().errorReports();
        assertEquals(Arrays.asList(crash, "crash " + crash), reports.subList(before, reports.size()));

        // a profile change handed to the settings service is kept for the user
        Ui.waitUntil("the user's profile", () -> UserInfoRepository.getInstance().loadUserInfo(u[0]) != null);
        // The wait just above makes sure a stored profile row exists before the service is handed
        // the change.
        UserInfoTableBean changed = new UserInfoTableBean();
        changed.setUserId(u[0]);
        changed.setUserName("湖边的人");
        changed.setSignMessage("看山看水");
        changed.setSex("2");
        Intent start = new Intent(app, SettingDataService.class).putExtra("type", "2").putExtra("data", JsonUtil.toJson(changed));
        // The service is created and its start command run directly, so the profile is read right
        // after without waiting.
        Robolectric.buildService(SettingDataService.class, start).create().startCommand(0, 1);
        UserInfoTableBean kept = UserInfoRepository.getInstance().loadUserInfo(u[0]);
        assertEquals(Arrays.asList("湖边的人", "看山看水", "2"), Arrays.asList(kept.getUserName(), kept.getSignMessage(), kept.getSex()));
    }
}
