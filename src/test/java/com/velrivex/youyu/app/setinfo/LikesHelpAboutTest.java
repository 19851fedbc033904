/*
 * Checks three entries of the Me tab as a logged-in user would use them. meTab registers and logs
 * in a fresh account, keeps its id and token in me for the server calls the tests make directly,
 * and waits until the tab's header shows that account; open then clicks an entry and follows the
 * screen it starts. The liked list is seeded through NoveltyManager before it is opened, and
 * postOf reads which post a row opens from the intent that row starts. The about test lowers the
 * app's version while the check runs and restores it before the download is verified.
 */
package com.velrivex.youyu.app.setinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.NewListFreshActivity;
import com.velrivex.youyu.activity.ShowWebViewActivity;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.setinfo.Activity.AboutActivity;
import com.velrivex.youyu.app.setinfo.Activity.AdmitFeedbackActivity;
import com.velrivex.youyu.app.setinfo.Activity.HelpAndFeedbackActivity;
import com.velrivex.youyu.app.setinfo.Activity.MyFavouriteActivity;
import com.velrivex.youyu.fragment.MeFragment;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Job 29: liked posts, help and feedback, about with the version check and the update. */
@RunWith(RobolectricTestRunner.class)
public class LikesHelpAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The {userId, token} pair of the account meTab created; it is replaced on each call.
     */
    private String[] me;

    /** A new user, logged in, on the main screen's Me tab once its header has loaded. */
    private MeFragment meTab() throws Exception {
        String phone = Accounts.newPhone();
        me = Accounts.registerAndLogin(phone);
        Accounts.use(me);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        TextView name = main.meFragment.getView().findViewById(R.id.show_user_name);
        // The header ends with the phone's characters from index 7 on (the last four of an
        // eleven-digit number), so the wait proves this account's data loaded.
        Ui.waitUntil("the header", () -> name.getText().toString().endsWith(phone.substring(7)));
        return main.meFragment;
    }

    private static <T extends Activity> T open(MeFragment tab, int entry, Class<T> screen) {
        Ui.click(tab.getView().findViewById(entry));
        return Ui.follow(screen);
    }

    /** The post a row of the liked list opens. */
    private static String postOf(ListView list, int position) {
        // No row view is passed; only the position decides which post is opened.
        list.performItemClick(null, position, 0);
        // The opened post's id is read from the freshId extra of the started screen's intent.
        return Ui.started(NewListFreshActivity.class).getStringExtra("freshId");
    }

    @Test
    public void likedPostsAreListedLatestLikeFirstAndPageByPage() throws Exception {
        MeFragment tab = meTab();
        // Eleven posts are liked, 1001 first and 1011 last, and each like must be accepted with
        // "0".
        for (int post = 1001; post <= 1011; post++) {
            assertEquals("0", NoveltyManager.addPraise(me[0], Integer.toString(post), me[1]));
        }
        MyFavouriteActivity liked = open(tab, R.id.rl_item_my_favourite, MyFavouriteActivity.class);
        ListView list = liked.findViewById(R.id.lv_show_my_favourite);
        // A page holds ten rows, so only 1011 down to 1002 are loaded: the latest like is row 0
        // and row 9 is 1002.
        Ui.waitUntil("the first page", () -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
        assertEquals("1011", postOf(list, 0));
        assertEquals("1002", postOf(list, 9));

        // a drag to the end of the list loads the next page
        list.setSelection(9);
        Ui.waitUntil("the end of the list", () -> list.getLastVisiblePosition() == 9);
        // With row 9 the last visible row, the touch moves up 100 pixels, from y 300 to y 200,
        // over one second, dragging the list past its end.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 200, 0));
        Ui.waitUntil("the next page", () -> list.getAdapter().getCount() == 11);
        // The eleventh row holds the remaining like, 1001.
        assertEquals("1001", postOf(list, 10));

        // the screen turns: the list starts again from the latest like
        Bundle state = new Bundle();
        liked.onSaveInstanceState(state);
        // The screen is rebuilt from the same intent and the saved state, as it would be after a
        // rotation.
        MyFavouriteActivity turned = Robolectric.buildActivity(MyFavouriteActivity.class, liked.getIntent()).setup(state).get();
        ListView again = turned.findViewById(R.id.lv_show_my_favourite);
        // The rebuilt list holds ten rows again, not eleven, so the loaded second page is not
        // carried over.
        Ui.waitUntil("the first page again", () -> again.getAdapter().getCount() == 10 && again.getChildCount() > 0);
        assertEquals("1011", postOf(again, 0));
    }

    @Test
    public void feedbackIsSentAndHelpOpensItsPages() throws Exception {
        HelpAndFeedbackActivity help = open(meTab(), R.id.rl_item_help_and_admit, HelpAndFeedbackActivity.class);
        Ui.click(help.findViewById(R.id.rl_item_help));
        assertEquals(AppUrls.helpUrl, Ui.started(ShowWebViewActivity.class).getStringExtra("url"));

        Ui.click(help.findViewById(R.id.rl_item_feedback));
        AdmitFeedbackActivity feedback = Ui.follow(AdmitFeedbackActivity.class);
        // Committing with no text is refused with a toast.
        shadowOf(feedback).clickMenuItem(R.id.commit);
        assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.tv_write_feedback)).setText("The map is slow");
        ((EditText) feedback.findViewById(R.id.et_input_email)).setText("me@example.com");
        shadowOf(feedback).clickMenuItem(R.id.commit);
        // The toast is polled because the confirmation arrives from the server.
        Ui.waitUntil("the answer", () -> "我们已收到您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void anOlderAppDownloadsTheNewVersionFromAbout() throws Exception {
        MeFragment tab = meTab();
        // External storage is reported as mounted before the update is offered and downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String installed = AppUrls.appVersion;
        // A version below the one the check offers (1.0.0, as the dialog title shows) makes the
        // offer appear.
        AppUrls.appVersion = "0.9.0";
        try {
            AboutActivity about = open(tab, R.id.rl_item_to_about, AboutActivity.class);
            assertEquals("0.9.0", ((TextView) about.findViewById(R.id.showVersion)).getText().toString());
            Ui.waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restored once the offer is up, so the version stays lowered only while the check
            // runs.
            AppUrls.appVersion = installed;
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.0.0版本？", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A lambda can't assign a local variable, so a one-element array carries the intent out;
        // the wait keeps polling until a started intent is an ACTION_VIEW.
        Intent[] started = new Intent[1];
        Ui.waitUntil("the installer", () -> (started[0] = Ui.nextStarted()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer gets the whole package the version check offered
        try (InputStream in = app.getContentResolver().openInputStream(install.getData());
             InputStream offered = new URL(Backend.server().baseUrl() + "/files/youyu-latest.apk").openStream()) {
            // Whole contents are compared, not sizes, so a download that differs in any byte
            // fails.
            assertArrayEquals(offered.readAllBytes(), in.readAllBytes());
        }
    }
}
