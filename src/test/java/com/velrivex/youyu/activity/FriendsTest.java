/*
 * Checks the friend-finding screens: the list of recommended people, following and unfollowing
 * from it, user search, and the list of phone contacts who use the app. findFriends logs a fresh
 * account in, walks from the Me tab to FindNewFriendActivity and waits until a row with a follow
 * button has loaded; both tests start from there. Follow state is checked on the adapter's beans,
 * which change once the backend answers, so each change is polled for rather than asserted at
 * once.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.AttentionUserAdapter;
import com.velrivex.youyu.adapter.FindNewFriendAdapter;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 21: discover friends, search users, phone-contact friends; follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new account, logged in; FindNewFriend opened from the Me tab, its list loaded. */
    private FindNewFriendActivity findFriends() throws Exception {
        // The account goes to Accounts.use before the main screen is built, so the Me tab opens
        // for a logged-in user.
        Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_item_my_new_friend));
        FindNewFriendActivity screen = Ui.follow(FindNewFriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.showNewFriendListView);
        // Rows bind only after the list loads. Finding an addActionImageView means at least one
        // person is shown.
        Ui.waitUntil("the people", () -> list.findViewById(R.id.addActionImageView) != null);
        return screen;
    }

    @Test
    public void aNewUserFindsPeopleFollowsAndUnfollowsOneAndSearchesAnother() throws Exception {
        FindNewFriendActivity screen = findFriends();
        RecyclerView list = screen.findViewById(R.id.showNewFriendListView);
        // Takes the first row that has a follow button and finds that row's data by matching the
        // shown nickname against the adapter's beans.
        View row = ((View) list.findViewById(R.id.addActionImageView).getParent());
        String name = ((TextView) row.findViewById(R.id.showNickName)).getText().toString();
        FindNewFriendBean person = null;
        for (FindNewFriendBean p : ((FindNewFriendAdapter) list.getAdapter()).getUsers()) {
            // If several beans share the nickname, the last match wins.
            person = name.equals(p.getNickName()) ? p : person;
        }
        FindNewFriendBean shown = person;
        // Relation "0" means not followed and "1" means followed. The first tap follows at once;
        // the second opens a dialog whose btn_p confirms the unfollow.
        assertEquals("0", shown.getRelation());
        Ui.click(row.findViewById(R.id.addActionImageView));
        Ui.waitUntil("followed", () -> "1".equals(shown.getRelation()));
        Ui.click(row.findViewById(R.id.addActionImageView));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
        Ui.waitUntil("unfollowed", () -> "0".equals(shown.getRelation()));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        NewFriendSearchActivity search = Ui.follow(NewFriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.editMessage)).setText("旅行");
        ListView found = search.findViewById(R.id.listView);
        // The search runs on the typed text alone, with no submit, and 旅行 matches the backend user
        // 旅行的猫.
        Ui.waitUntil("旅行的猫", () -> Ui.texts(found).contains("旅行的猫"));
        found.performItemClick(null, 0, 0);
        // Tapping the first result must open that user's home page, passing the user's id as
        // otherId.
        assertEquals("10003", Ui.started(UserHomeActivity.class).getStringExtra("otherId"));
        ((EditText) search.findViewById(R.id.editMessage)).setText("没有这个人");
        // A query that matches no one shows noMessageTip.
        Ui.waitUntil("nobody", () -> search.findViewById(R.id.noMessageTip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneContactsWhoUseTheAppAreListedToFollow() throws Exception {
        // Four contacts with numbers in mixed formats: one with a country code and dashes, a plain
        // mobile number, one that is not on the app, and a short number.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        contacts.setResults(new Object[][]{{"+86 138-0000-0002", "老王"}, {"13800000005", "猫主人"}, {"13912345678", "不用的人"}, {"110", "报警"}});
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        // The phone and contacts permissions are granted up front, so the screen can read the fake
        // cursor served for the phone content URI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        FindNewFriendActivity screen = findFriends();
        Ui.click(screen.findViewById(R.id.telPhone));
        TelPhoneFriendActivity phone = Ui.follow(TelPhoneFriendActivity.class);
        ListView list = phone.findViewById(R.id.lisViewTagAF);
        // The list becomes visible and gains rows only after matching finishes. More than two
        // children means the header plus at least two people.
        Ui.waitUntil("the contacts on the app", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 2);
        // The header counts the two contacts found on the app. The rows after it show the users'
        // app names, not the contacts' names.
        assertEquals(Arrays.asList("2位通讯录好友在超赞", "阿拉宁波人", "柴犬豆豆"), Ui.texts(list).subList(0, 3));
        PersonAttentionBean wang = ((AttentionUserAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getUsers().get(0);
        // The contact's +86 138-0000-0002 was matched as 13800000002: the country code, spaces and
        // dashes are dropped.
        assertEquals("13800000002", wang.getPhone());
        // Child 1 is the first user row after the header. Its imageTipI follows that user, and the
        // first bean's relation becomes 1.
        Ui.click(list.getChildAt(1).findViewById(R.id.imageTipI));
        Ui.waitUntil("阿拉宁波人 followed", () -> wang.getRelation() == 1);
    }
}
