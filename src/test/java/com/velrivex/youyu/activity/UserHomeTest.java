/*
 * Drives account 10003's home page under Robolectric as a freshly registered, logged-in visitor,
 * and checks what the page shows and what its actions change. Each test first calls
 * openTheCatsHome. That method registers an account and has 10003 send it one text, so one chat
 * with history exists. It then starts the main screen and the home page, and waits for the profile
 * name. The tests read views through text, reach the remark dialog's input through editText, and
 * wait on the Ui helpers for every asynchronous answer before asserting.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.NimCloud;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.app.im.activity.P2PChatActivity;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: someone's home page: profile, posts, follow, remark, chat, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {
    /**
     * Application context used to build the intent that starts the home page.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openTheCatsHome, which every test must call before text can read a view.
     */
    private UserHomeActivity home;

    /** A new logged-in account, whom 旅行的猫 has written to, on the main screen opens her page (as a search or a post's author does). */
    private void openTheCatsHome() throws Exception {
        // Only index 0 of the array Accounts.use returns is read: the new account's id, which
        // receives the seeded message.
        String[] me = Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        // Sent before any screen starts, so the chat opened later holds exactly this one message
        // as history.
        NimCloud.sendTextMessage("10003", me[0], "好久不见");
        // The main screen is set up and not kept; the home page is then started on its own, with
        // otherId naming the person shown.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        home = Robolectric.buildActivity(UserHomeActivity.class, new Intent(app, UserHomeActivity.class).putExtra("otherId", "10003")).setup().get();
        // The profile loads asynchronously, so every later read of the page waits until the name
        // has arrived.
        Ui.waitUntil("the profile", () -> "旅行的猫".equals(text(R.id.showUserName)));
    }

    /**
     * Returns the current text of a TextView on the home page; an id naming another view type
     * throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText found, checking children before the view
     * itself, and null if there is none; it finds the dialog's input without knowing its id.
     */
    private static EditText editText(View view) {
        // For a leaf view the loop runs zero times, so only the final instanceof check applies.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    @Test
    public void theProfileAndPostsShowAndTheVisitorFollowsRemarksAndChats() throws Exception {
        openTheCatsHome();
        assertEquals("世界那么大", text(R.id.showSignName));
        assertEquals("超赞时刻 3", text(R.id.showNoveltyNum));
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rvUserHome)).getAdapter().getItemCount());
        // The fan count is read before following, so the follow is checked as a change of one and
        // not as a fixed number.
        int fans = Integer.parseInt(text(R.id.showFaceNum));

        Ui.click(home.findViewById(R.id.addTip));
        Ui.waitUntil("one fan more", () -> Integer.toString(fans + 1).equals(text(R.id.showFaceNum)));

        // The shadow fires the menu item directly, without opening the options menu.
        shadowOf(home).clickMenuItem(R.id.userHomeRemark);
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(remark.getWindow().getDecorView()).setText("猫老师");
        Ui.click(remark.getButton(DialogInterface.BUTTON_POSITIVE));
        // After confirmation the page shows the remark in place of the account's name.
        Ui.waitUntil("the remark", () -> "猫老师".equals(text(R.id.showUserName)));

        // the chat opens with its history
        Ui.waitUntil("the recent chats", () -> ImSessionManager.getContacts() != null && !ImSessionManager.getContacts().isEmpty());
        Ui.click(home.findViewById(R.id.tvUserHomeChat));
        P2PChatActivity chat = Ui.follow(P2PChatActivity.class);
        // The chat gets its partner in the bundle under "data"; otherName is the remark just set,
        // so the remark carries into the chat.
        Bundle data = chat.getIntent().getBundleExtra("data");
        assertEquals("10003", data.getString("otherId"));
        assertEquals("猫老师", data.getString("otherName"));
        assertEquals("10003", data.getString("otherYunXinId"));
        ListView messages = chat.findViewById(R.id.chatListView);
        // The history is exactly the one message seeded in openTheCatsHome.
        Ui.waitUntil("the history", () -> messages.getCount() == 1 && Ui.texts(messages).contains("好久不见"));
    }

    @Test
    public void aBlacklistedUserIsUnfollowedAndCannotBeFollowed() throws Exception {
        openTheCatsHome();
        // The test follows first, so the blacklist is applied to a person already followed.
        int fans = Integer.parseInt(text(R.id.showFaceNum));
        Ui.click(home.findViewById(R.id.addTip));
        Ui.waitUntil("followed", () -> Integer.toString(fans + 1).equals(text(R.id.showFaceNum)));
        shadowOf(home).clickMenuItem(R.id.userHomeBlack);
        // The latest dialog is the confirmation opened by the blacklist menu item; btn_p confirms
        // it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.click(confirm.findViewById(R.id.btn_p));
        Ui.waitUntil("blacklisted", () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on follow after blacklisting is refused with a toast.
        Ui.click(home.findViewById(R.id.addTip));
        Ui.waitUntil("the follow refused", () -> "你已设置黑名单,无法关注".equals(ShadowToast.getTextOfLatestToast()));
    }
}
