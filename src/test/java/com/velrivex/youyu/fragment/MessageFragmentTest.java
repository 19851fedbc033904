/*
 * Runs the main screen under Robolectric with a user logged in, and sends chats and custom
 * notifications from a second account through NimCloud. It then checks how the Message tab's four
 * pages list, delete and clear these messages. twoUsers stores the login and remembers the other
 * account's default nickname. openMessageTab waits for the IM login flag and for any extra
 * condition before switching to the tab. list selects a page and finds that page's ListView among
 * the child fragments, and row polls until the list holds the expected number of rows. notice
 * builds the JSON body of a custom notification, and its contentType decides which page it lands
 * on.
 */
package com.velrivex.youyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.NimCloud;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.app.im.IMMessageManager;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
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

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Job 6: the Message tab shows chats and notices as they come in, and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The other account's nickname, which the backend stand-in gives its IM profile too. */
    private String otherName;

    /** A logged-in user (stored as the app stores a login) and another account; returns {me, other}. */
    private String[] twoUsers() throws Exception {
        String otherPhone = Accounts.newPhone();
        // The other account's default nickname is the prefix plus its phone's last four digits; it
        // is kept to match the sender name shown on chat rows.
        otherName = "有鱼" + otherPhone.substring(otherPhone.length() - 4);
        return Accounts.twoUsers(otherPhone);
    }

    /** Opens the main screen, waits for its IM login and for what must come first, then opens the Message tab. */
    private MessageFragment openMessageTab(BooleanSupplier first) {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The im_log_flag preference marks the IM login as complete, and notifications sent before
        // it reach the app at that login. first lets a test also wait for notices to be stored.
        Ui.waitUntil("the IM login", () -> PreferenceUtils.getBoolean2(app, "im_log_flag") && first.getAsBoolean());
        Ui.click(nav.findViewById(R.id.messageLinearLayout));
        // The tab is found by its fragment tag in the support fragment manager.
        return (MessageFragment) nav.getSupportFragmentManager().findFragmentByTag("messageFragmentTag");
    }

    /** Selects the tab's page (0 letters, 1 comments, 2 follows, 3 notices) and returns its list. */
    private static ListView list(MessageFragment tab, int page) {
        ((TabLayout) tab.getView().findViewById(R.id.messageTabLayout)).getTabAt(page).select();
        // The array index is the page number, so page must be between 0 and 3; any other value
        // throws ArrayIndexOutOfBoundsException.
        Class<?> type = new Class<?>[]{PrivateLetterFragment.class, CMsgFragment.class, AttentionFragment.class,
                NotifyFragment.class}[page];
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Pages 1 and 2 share the showListViewZan id, so the page is told apart by the
            // fragment's exact class, which a subclass would not match.
            if (f.getClass() == type) {
                return (ListView) f.getView().findViewById(page == 0 ? R.id.showRecentContact
                        : page == 3 ? R.id.showListViewNotice : R.id.showListViewZan);
            }
        }
        // Reached when the selected page's fragment is not among the child fragments.
        throw new AssertionError("no page " + page);
    }

    private static View row(ListView list, int count) {
        // Waits on both the adapter count and the number of laid-out children, because
        // getChildAt(0) below needs a laid-out row. For 0 rows only the adapter count is checked,
        // and the returned row is null.
        Ui.waitUntil(count + " rows", () -> list.getAdapter().getCount() == count
                && (count == 0 || list.getChildCount() == count));
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Confirms on the most recently shown dialog, which is the delete prompt raised by the
        // long press just before.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
    }

    private static String notice(int type, String from, long time, String extra) {
        // extra must be empty or start with a comma for the JSON to stay valid. For example,
        // notice(4, id, 2000, "") gives contentType 4, a sender named Ada, post f1 and time 2000,
        // with no further fields.
        return "{\"contentType\":" + type + ",\"name\":\"Ada\",\"userId\":\"" + from + "\",\"freshId\":\"f1\","
                + "\"time\":{\"time\":" + time + "}" + extra + "}";
    }

    @Test
    public void chatsAndNoticesShowAsTheyComeAndCanBeDeleted() throws Exception {
        String[] u = twoUsers();
        MessageFragment tab = openMessageTab(() -> true);

        // Two messages from the same sender make a single chat row whose last message is the
        // second one and whose unread count is 2.
        NimCloud.sendTextMessage(u[1], u[0], "hello");
        NimCloud.sendTextMessage(u[1], u[0], "are you there");
        ListView letters = list(tab, 0);
        row(letters, 1);
        // The sender's name can fill in after the row appears, so it is polled on its own.
        Ui.waitUntil("the sender's name", () -> otherName.equals(text(letters.getChildAt(0), R.id.userName)));
        View chat = letters.getChildAt(0);
        assertEquals("are you there", text(chat, R.id.lastMessage));
        assertEquals("2", text(chat, R.id.unreadTip));

        // Type 2 appears on the comments page, type 4 on the follows page and type 7 on the
        // notices page, as the asserts below check.
        NimCloud.sendCustomNotification(u[1], u[0], notice(2, u[1], 1000, ",\"commentContent\":\"nice\""));
        NimCloud.sendCustomNotification(u[1], u[0], notice(4, u[1], 2000, ""));
        NimCloud.sendCustomNotification(u[1], u[0], notice(7, u[1], 3000, ",\"msg\":\"today's picks\""));
        ListView comments = list(tab, 1);
        assertEquals("nice", text(row(comments, 1), R.id.showContent));
        assertEquals("Ada", text(row(list(tab, 2), 1), R.id.showUserName));
        assertEquals("today's picks", text(row(list(tab, 3), 1), R.id.showContent));

        // deleting: a long press, then the dialog's confirm
        row(list(tab, 0), 1).performLongClick();
        confirm();
        row(letters, 0);
        // Deleting the only chat resets the stored unread total to 0 and hides the unread dot on
        // the main screen.
        assertEquals(0, PreferenceUtils.getInt2(app, "un_read_count"));
        View dot = tab.getActivity().findViewById(R.id.textUnReadTip);
        assertNotEquals(View.VISIBLE, dot.getVisibility());
        // the chat is gone from the cloud too: the next message starts it again with one unread
        NimCloud.sendTextMessage(u[1], u[0], "hi again");
        // An unread count of 1 rather than 3 shows that the earlier unread messages did not
        // survive the delete.
        assertEquals("1", text(row(letters, 1), R.id.unreadTip));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // On the comments page the long press goes to the itemRL child rather than to the row
        // itself.
        row(list(tab, 1), 1).findViewById(R.id.itemRL).performLongClick();
        confirm();
        row(comments, 0);
        // The notice must also leave the local store; type "2" with offset 0 reads the first batch
        // of comment notices, and the wait allows the store to lag behind the list.
        Ui.waitUntil("the notice to leave the store",
                () -> IMMessageManager.getInstance().loadMoreNotices(app, "2", 0).isEmpty());
    }

    @Test
    public void noticesWaitingAtLoginAreStoredOnceAndListedOnTheirOwnPages() throws Exception {
        String[] u = twoUsers();
        // sent while the user is away: the IM cloud hands them over at the login
        String reply = notice(3, u[1], 1000, ",\"replyContent\":\"thanks\"");
        NimCloud.sendCustomNotification(u[1], u[0], reply);
        // The same reply is sent twice but counts once: the comments page ends with two rows, one
        // for type 3 and one for type 9.
        NimCloud.sendCustomNotification(u[1], u[0], reply);
        NimCloud.sendCustomNotification(u[1], u[0], notice(9, u[1], 2000, ",\"gatheringTitle\":\"Lake\""));
        NimCloud.sendCustomNotification(u[1], u[0], notice(1, u[1], 3000, ""));
        NimCloud.sendCustomNotification(u[1], u[0], notice(12, u[1], 4000, ",\"msg\":\"new posts\""));
        NimCloud.sendCustomNotification(u[1], u[0], notice(4, u[1], 5000, ""));
        // Opens the tab only once the type 4 follow notice has been stored.
        MessageFragment tab = openMessageTab(() -> !IMMessageManager.getInstance().loadMoreNotices(app, "4", 0).isEmpty());

        // the latest notice, a follow, decides the page the tab opens on
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.messageViewPager)).getCurrentItem());
        ListView comments = list(tab, 1);
        // The type 9 notice, with time 2000 and a gatheringTitle, sorts above the type 3 reply,
        // which has time 1000 and shows the plain reply caption.
        assertEquals("在文章Lake中回复了你", text(row(comments, 2), R.id.showType));
        assertEquals("回复了你", text(comments.getChildAt(1), R.id.showType));
        assertEquals("关注了你", text(row(list(tab, 2), 1), R.id.showType));
        // Type 12 goes to the notices page, as type 7 does in the first test.
        assertEquals("new posts", text(row(list(tab, 3), 1), R.id.showContent));
    }

    @Test
    public void loggingOutTakesTheUsersChatsAndNoticesOffTheTab() throws Exception {
        String[] u = twoUsers();
        MessageFragment tab = openMessageTab(() -> true);
        NimCloud.sendTextMessage(u[1], u[0], "hello");
        NimCloud.sendCustomNotification(u[1], u[0], notice(2, u[1], 1000, ""));
        ListView letters = list(tab, 0);
        row(letters, 1);
        ListView comments = list(tab, 1);
        row(comments, 1);

        // A USER_LOGOUT broadcast is the same action that ResultCodeNotifier sends for code 2001
        // in ApiClientTest.
        app.sendBroadcast(new Intent("USER_LOGOUT"));
        row(comments, 0);
        row(letters, 0);
        for (ListView page : new ListView[]{letters, comments}) {
            // The login prompt sits next to the list under the list's parent, so it is found
            // through getParent().
            View root = (View) page.getParent();
            assertNotEquals(View.VISIBLE, page.getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.loginViewRl).getVisibility());
        }
        Ui.click(((View) letters.getParent()).findViewById(R.id.loginTextView));
        // Tapping the prompt starts the WeChat login screen.
        assertEquals(LoginWechatActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherUsersLikeCommentReplyFollowAndPickReachTheTab() throws Exception {
        String[] u = twoUsers();
        // Tokens for both sides are taken from the server, because the calls below act on behalf
        // of each account in turn.
        String[] me = {u[0], Backend.server().sessionToken(u[0])};
        String[] other = {u[1], Backend.server().sessionToken(u[1])};
        String topic = "湖边" + u[1];
        // The topic name includes the other account's id, so each run creates a different topic.
        String topicId = new JSONObject(TopicApi.createTopic(other[0], other[1], topic, "", "330200").body().string())
                .getJSONObject("data").getString("topicId");
        MessageFragment tab = openMessageTab(() -> true);

        // my post in the other's topic: they like it, comment, answer my comment, follow me, pick it for the topic
        String post = new JSONObject(PublishApi.publishFresh(me[0], "", "1", "", "1", "#" + topic + "# 日落",
                "[{\"imageName\":\"post1.png\",\"width\":640,\"height\":480}]", me[1], "1", "", "", "", "", "", ""))
                .getJSONObject("data").getString("fresh_id");
        // The post carries the topic in # marks plus one image, post1.png, whose URL the stored
        // like is checked against at the end.
        NoveltyManager.addPraise(other[0], post, other[1]);
        NoveltyDataManager.addComment(post, other[0], "真美", "", other[1]);
        // Index 2 of addComment's result is used as the new comment's id, which the next call
        // passes as the parent, making that comment a reply.
        String mine = NoveltyDataManager.addComment(post, me[0], "谢谢", "", me[1])[2];
        NoveltyDataManager.addComment(post, other[0], "不客气", mine, other[1]);
        NoveltyInfoDataManager.updateAttention(other[0], me[0], other[1], "1");
        TopicApi.recommendTopic(other[0], other[1], topicId, post, "0");

        ListView comments = list(tab, 1);
        row(comments, 2);
        // containsAll checks only that these texts are present, in any order, across the two rows:
        // the comment and the reply to my comment.
        assertTrue(Ui.texts(comments).containsAll(Arrays.asList(otherName, "评论了你", "真美", "回复了你", "不客气")));
        View follow = row(list(tab, 2), 1);
        assertEquals(otherName + "关注了你", text(follow, R.id.showUserName) + text(follow, R.id.showType));
        View pick = row(list(tab, 3), 1);
        // The system title and the content are joined with ": " so that a single assertion covers
        // both.
        assertEquals("被设为精选: 你的超赞时刻被选入话题#" + topic + "#的精选", text(pick, R.id.tvSystem) + ": " + text(pick, R.id.showContent));
        // the like is kept (no page lists likes) with the liker's and the post's pictures
        NoticeMessageBean like = IMMessageManager.getInstance().loadMoreNotices(app, "1", 0).get(0);
        // Pictures are full URLs under the server's /files/: default.png for the liker and
        // post1.png from the published image name.
        String files = Backend.server().baseUrl() + "/files/";
        assertEquals(Arrays.asList(otherName, post, files + "default.png", files + "post1.png"),
                Arrays.asList(like.getUserName(), like.getFreshId(), like.getHeadPath(), like.getFreshImagePath()));
    }
}
