/*
 * Drives the comment features of a post under Robolectric. Accounts and posts are made through the
 * Accounts and Posts helpers, comments are seeded and read back through NoveltyDataManager, and
 * screens are worked through Ui clicks and waits. Each check pairs what a screen shows with what
 * comments() reads back, so a pass covers both the view and the stored data. The helpers type and
 * send, find comment rows, open a row's menu and run the @ picker round trip.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.app.im.activity.SendToChatActivity;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 9: comments on a post: add, reply, copy, delete; all comments; the @ picker. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** The post's comments as the backend keeps them, newest first: "user: text[ -> replied user]". */
    private static List<String> comments(String[] viewer, String post) {
        // Reads up to 20 comments as the given viewer, where viewer[0] is the user id and
        // viewer[1] the token. Example of a reply line: "u3: 同意 -> u2".
        List<String> out = new ArrayList<>();
        for (CommentTableBean c : NoveltyDataManager.fetchLatestComments(post, viewer[0], viewer[1], 20)) {
            String to = c.getReplyUserId() == null || c.getReplyUserId().isEmpty() ? "" : " -> " + c.getReplyUserId();
            out.add(c.getUserId() + ": " + c.getMessage() + to);
        }
        return out;
    }

    /** Types the text into the page's comment box and taps send. */
    private static void send(View page, String text) {
        ((EditText) page.findViewById(R.id.amInputText)).setText(text);
        // Sends whatever the box holds. The caller has to open the input first where the screen
        // needs it.
        Ui.click(page.findViewById(R.id.amSendRelativeLayout));
    }

    /** The comment rows the page shows under the post. */
    private static ViewGroup rows(View page) {
        // Only the comment rows shown under the post, which may be fewer than the post has.
        return page.findViewById(R.id.headThreeCommentView);
    }

    /** Taps the @ button, picks the one person I follow and hands the pick back; returns the picker. */
    private static SendToChatActivity mention(Activity caller, View atButton) {
        Ui.click(atButton);
        // Ui.follow picks up the picker that the tap started. The wait expects exactly one
        // followed person, so a test must follow one user before calling this.
        SendToChatActivity picker = Ui.follow(SendToChatActivity.class);
        ListView people = picker.findViewById(R.id.listView);
        Ui.waitUntil("the people I follow", () -> people.getAdapter().getCount() == 1);
        people.performItemClick(people.getChildAt(0), 0, 0);
        // Passes the picker's result back to the caller, which inserts the mention.
        Ui.answer(caller, picker);
        return picker;
    }

    /** Taps the shown comment row with that text (which opens the comment menu). */
    private static void tapComment(View page, String text) {
        // The row is found by its shown text, so the texts used in one test must stay unique.
        Ui.click(TopicScreens.row(rows(page), text));
    }

    @Test
    public void aCommentIsAddedRepliedToCopiedAndDeletedOnThePost() throws Exception {
        // Three accounts: the author, a second user who seeds 沙发, and me as the viewer who
        // comments.
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "等你来评论");
        String[] other = Accounts.registerAndLogin(Accounts.newPhone());
        NoveltyDataManager.addComment(post, other[0], "沙发", "", other[1]);
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NewListFreshActivity screen = Posts.open(me, post);
        View page = screen.getWindow().getDecorView();
        Ui.waitUntil("the comment", () -> Ui.texts(rows(page)).contains("沙发"));

        // The bottom comment button must show the input view before send can type into it.
        Ui.click(page.findViewById(R.id.amBottomLl2));
        assertTrue(page.findViewById(R.id.freshInputView).isShown());
        send(page, "好看");
        Ui.waitUntil("my comment", () -> Ui.texts(rows(page)).contains("好看"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Comments come newest first, so get(0) is the one just sent.
        assertEquals(me[0] + ": 好看", comments(me, post).get(0));

        // reply to someone else's comment
        tapComment(page, "沙发");
        // Choosing 回复 turns the next send into a reply, which the input's hint shows.
        Posts.tapDialog("回复");
        EditText input = page.findViewById(R.id.amInputText);
        assertTrue(input.isShown());
        assertTrue(input.getHint().toString().startsWith("回复"));
        send(page, "同意");
        Ui.waitUntil("the reply", () -> Ui.texts(rows(page)).contains("同意"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The stored comment names the replied user, which proves a reply and not a plain comment.
        assertEquals(me[0] + ": 同意 -> " + other[0], comments(me, post).get(0));

        // copy
        tapComment(page, "沙发");
        Posts.tapDialog("复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the tapped comment's text, not the post's, on the clipboard.
        assertEquals("沙发", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // delete my own comment, after confirming
        tapComment(page, "好看");
        // Deleting needs a second confirmation tap before the row goes.
        Posts.tapDialog("删除");
        Posts.tapDialog("确定");
        Ui.waitUntil("the comment to go", () -> !Ui.texts(rows(page)).contains("好看"));
        assertFalse(comments(me, post).contains(me[0] + ": 好看"));

        // after a reply, the 评论 button comments on the post again
        Ui.click(page.findViewById(R.id.amBottomLl2));
        // After a reply, the comment button resets the hint, so the next send comments on the post
        // again.
        assertEquals("写评论…", input.getHint().toString());
        send(page, "再说一句");
        Ui.waitUntil("my comment", () -> Ui.texts(rows(page)).contains("再说一句"));
        assertEquals(me[0] + ": 再说一句", comments(me, post).get(0));
    }

    private static List<String> messages(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads each shown row's message in view order.
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.showMessage)).getText().toString());
        }
        return out;
    }

    @Test
    public void allCommentsListsThemTakesANewOneWithAMentionAndDeletesIt() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "评论很多的一条");
        String[] other = Accounts.registerAndLogin(Accounts.newPhone());
        for (String text : new String[]{"一楼", "二楼", "三楼", "四楼"}) {
            NoveltyDataManager.addComment(post, other[0], text, "", other[1]);
        }
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // Following the other user gives the @ picker its single entry.
        NoveltyInfoDataManager.updateAttention(me[0], other[0], me[1], "1");
        String otherName = NoveltyInfoDataManager.fetchUserInfo(me[0], other[0], me[1]).getUserName();

        // the post shows its newest three and a link to all four
        NewListFreshActivity postScreen = Posts.open(me, post);
        View page = postScreen.getWindow().getDecorView();
        TextView all = page.findViewById(R.id.headNoCommentTip);
        // Four comments were seeded and the newest come first, so the post shows 四楼, 三楼, 二楼 and a
        // link to all four.
        Ui.waitUntil("the newest three and the link", () -> "查看全部评论".contentEquals(all.getText())
                && messages(rows(page)).equals(Arrays.asList("四楼", "三楼", "二楼")));
        Ui.click(all);
        NoveltyNewCommentActivity screen = Ui.follow(NoveltyNewCommentActivity.class);
        ListView list = screen.findViewById(R.id.amShowListView);
        Ui.waitUntil("all four", () -> list.getAdapter().getCount() == 4);
        assertEquals("全部评论(4)", screen.getSupportActionBar().getTitle().toString());

        // "@" opens the picker of the people I follow; the one picked is mentioned
        assertTrue(mention(screen, screen.findViewById(R.id.amAtImageView)).isFinishing());
        EditText input = screen.findViewById(R.id.amInputText);
        // The mention is "@", the name and a space, so the typed text follows it directly.
        assertEquals("@" + otherName + " ", input.getText().toString());

        input.append("你看");
        Ui.click(screen.findViewById(R.id.amSendRelativeLayout));
        Ui.waitUntil("my comment", () -> "全部评论(5)".contentEquals(screen.getSupportActionBar().getTitle()));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(me[0] + ": @" + otherName + " 你看", comments(me, post).get(0));

        // my own comment offers delete and no reply; someone else's the other way round
        Ui.click(TopicScreens.row(list, "四楼").findViewById(R.id.amItemView));
        // Someone else's comment offers reply and copy but no delete.
        assertEquals(Arrays.asList("回复", "复制", "取消"), Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        Posts.tapDialog("取消");
        Ui.click(TopicScreens.row(list, "@" + otherName + " 你看").findViewById(R.id.amItemView));
        assertEquals(Arrays.asList("复制", "删除", "取消"), Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        Posts.tapDialog("删除");
        Posts.tapDialog("确定");
        Ui.waitUntil("my comment to go", () -> list.getAdapter().getCount() == 4);
        assertEquals("全部评论(4)", screen.getSupportActionBar().getTitle().toString());
        // With my comment deleted, the other user's 四楼 is the newest again.
        assertEquals(other[0] + ": 四楼", comments(me, post).get(0));

        // the @ button puts the name where the cursor is
        input.setText("前后");
        // The cursor sits between the two characters, so the mention goes between them.
        input.setSelection(1);
        mention(screen, screen.findViewById(R.id.amAtImageView));
        assertEquals("前@" + otherName + " 后", input.getText().toString());

        // on the post, a mention picked at the end of a long comment is cut at the 200-character cap
        Ui.click(page.findViewById(R.id.amBottomLl2));
        EditText postInput = page.findViewById(R.id.amInputText);
        String long198 = String.join("", Collections.nCopies(198, "长"));
        postInput.setText(long198);
        postInput.setSelection(198);
        mention(postScreen, page.findViewById(R.id.amAtImageView));
        // 198 characters plus "@" and the name pass the cap, so only the first 200 characters
        // remain: the 198 characters, "@" and the name's first character, and the trailing space
        // is cut too.
        assertEquals((long198 + "@" + otherName).substring(0, 200), postInput.getText().toString());
    }
}
