/*
 * Searches people by name in SearchFriendActivity in its two uses: as a mention picker and as a
 * way to open a chat. twoUsers registers the user and another account, and keeps their ids and the
 * names the tests expect from each phone number. search types a name and waits until that person
 * is the first result. The mention test passes the chosen person back through two activity
 * results, from search to picker to the picker's caller. The chat test checks that picking oneself
 * only shows a toast, and that picking the other starts P2PChatActivity with them.
 */
package com.velrivex.youyu.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.activity.P2PChatActivity;
import com.velrivex.youyu.app.im.activity.SearchFriendActivity;
import com.velrivex.youyu.app.im.activity.SendToChatActivity;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 24: searching someone by name, to mention them or to chat with them. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendTest {
    /**
     * Set by twoUsers; the names are what the tests search for and expect in results and chats.
     */
    private String me;
    private String myName;
    private String otherName;
    private String other;

    private void twoUsers() throws Exception {
        String myPhone = Accounts.newPhone();
        String[] account = Accounts.registerAndLogin(myPhone);
        me = account[0];
        // The expected name is 有鱼 followed by the phone from index 7 on, e.g. 13912345678 gives
        // 有鱼5678.
        myName = "有鱼" + myPhone.substring(7);
        // Only the user's account is passed to Accounts.use; the other is registered after it.
        Accounts.use(account);
        String phone = Accounts.newPhone();
        other = Accounts.registerAndLogin(phone)[0];
        otherName = "有鱼" + phone.substring(7);
    }

    /** Types the name and waits for that person to be listed first. */
    private static ListView search(SearchFriendActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.editMessage)).setText(name);
        ListView list = screen.findViewById(R.id.listView);
        // The first row must match the whole name, so a partial match shown first keeps the wait
        // going.
        Ui.waitUntil("the results for " + name, () -> list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.showUserName)).getText().toString()));
        return list;
    }

    @Test
    public void aPersonFoundByNameIsHandedBackToTheMentionPicker() throws Exception {
        twoUsers();
        ARouter.getInstance().build("/im/SendToChatActivity").withString("type", "1").withString("myUserId", me).navigation();
        SendToChatActivity picker = Ui.follow(SendToChatActivity.class);
        Ui.click(picker.findViewById(R.id.rlSearchFriend));
        // The picker starts the search for a result; the test builds the search screen from that
        // very intent.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        SearchFriendActivity searching = Robolectric.buildActivity(SearchFriendActivity.class, request).setup().get();

        ((EditText) searching.findViewById(R.id.editMessage)).setText("nobody-has-this-name");
        View none = searching.findViewById(R.id.noMessageTip);
        // A name nobody has shows noMessageTip.
        Ui.waitUntil("no match", () -> none.getVisibility() == View.VISIBLE);
        ListView found = search(searching, otherName);
        // The other's name matches exactly one person.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(searching.isFinishing());
        // Picking a person finishes the search with result code 1.
        assertEquals(1, shadowOf(searching).getResultCode());

        // Handing that result back to the picker with code 1 makes it finish too, with the chosen
        // name in its own result.
        shadowOf(picker).receiveResult(request, 1, shadowOf(searching).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(otherName, shadowOf(picker).getResultIntent().getStringExtra("userName"));
    }

    @Test
    public void aPersonFoundByNameCanBeChattedWithButNotOneself() throws Exception {
        twoUsers();
        Robolectric.buildActivity(NavigationActivity.class).setup();
        ARouter.getInstance().build("/im/SearchFriendActivity").withString("type", "0").withString("myUserId", me)
                .withString("myYunXinId", me).navigation();
        SearchFriendActivity searching = Ui.follow(SearchFriendActivity.class);

        ListView found = search(searching, myName);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Picking one's own name only shows a toast; the screen stays open for the next search.
        assertEquals("无法同自己聊天", ShadowToast.getTextOfLatestToast());
        found = search(searching, otherName);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Picking the other account finishes the search and starts their chat.
        assertTrue(searching.isFinishing());
        Intent chat = Ui.started(P2PChatActivity.class);
        // The chat's bundle carries the other's id as otherYunXinId, the same value the route
        // passed as the user's myYunXinId for the user.
        assertEquals(other, chat.getBundleExtra("data").getString("otherYunXinId"));
        assertEquals(otherName, chat.getBundleExtra("data").getString("otherName"));
    }
}
