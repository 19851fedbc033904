/*
 * Exercises one-to-one chat against the IM service under Robolectric. mainScreen must run first:
 * it makes two accounts, keeps them in the me and other fields, builds the main screen and waits
 * for the IM login flag; openChat then opens the only private letter from the Message tab. Tests
 * read the chat back through the adapter's messages, which contents renders with "> " for outgoing
 * and "< " for incoming, and incoming builds the expected run of numbered texts. Other helpers
 * find the newest row, pick an expression cell, or hold the talk button for a set time on both
 * clocks.
 */
package com.velrivex.youyu.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.activity.P2PChatActivity;
import com.velrivex.youyu.app.im.activity.ShowBigImageActivity;
import com.velrivex.youyu.app.im.adapter.ChatMessageAdapter;
import com.velrivex.youyu.app.im.notice.P2PChatRouter;
import com.velrivex.youyu.app.im.view.express.sticker.AttachmentParser;
import com.velrivex.youyu.app.im.view.express.sticker.FileMsgAttachment;
import com.velrivex.youyu.app.im.view.express.sticker.StickerAttachment2;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 23: one-to-one chat (text, emoji, sticker, photo, voice clip, history, resend, incoming). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The application used for broadcasts, preferences, permissions and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * First of the two accounts mainScreen makes; the texts sent by other go to it.
     */
    private String me;
    /**
     * Second account; the tests send as it, and its first message is what gives openChat its one
     * letter.
     */
    private String other;

    /** The user, logged in with IM on the main screen; another account writes to them first. */
    private NavigationActivity mainScreen() throws Exception {
        String[] u = Accounts.twoUsers(Accounts.newPhone());
        me = u[0];
        other = u[1];
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The IM login ends after setup, so nothing is sent or opened until the app has saved its
        // flag.
        Ui.waitUntil("the IM login", () -> PreferenceUtils.getBoolean2(app, "im_log_flag"));
        return main;
    }

    /** Opens the chat with the other account from the Message tab's private letters. */
    private P2PChatActivity openChat(NavigationActivity main) {
        Ui.click(main.findViewById(R.id.messageLinearLayout));
        ListView letters = main.findViewById(R.id.showRecentContact);
        // Exactly one letter is expected, the one from other; position 0 opens it.
        Ui.waitUntil("the chat in the list", () -> letters.getChildCount() == 1);
        letters.performItemClick(letters.getChildAt(0), 0, 0);
        return Ui.follow(P2PChatActivity.class);
    }

    private static List<IMMessage> shown(P2PChatActivity chat) {
        ListView list = chat.findViewById(R.id.chatListView);
        List<IMMessage> messages = ((ChatMessageAdapter) list.getAdapter()).getMessages();
        // An adapter with no messages yet gives an empty list instead of null, so callers can take
        // size() and compare.
        return messages == null ? new ArrayList<IMMessage>() : messages;
    }

    private static List<String> contents(P2PChatActivity chat) {
        List<String> out = new ArrayList<>();
        for (IMMessage m : shown(chat)) {
            // The prefix records the direction, e.g. m3 from other becomes "< m3" and a sent hello
            // "> hello".
            out.add((m.getDirect() == MsgDirectionEnum.Out ? "> " : "< ") + m.getContent());
        }
        return out;
    }

    private static List<String> incoming(int from, int to) {
        List<String> out = new ArrayList<>();
        // Both ends are inclusive: incoming(2, 12) yields the 11 entries "< m2" to "< m12".
        for (int i = from; i <= to; i++) {
            out.add("< m" + i);
        }
        return out;
    }

    @Test
    public void aChatOpensWithItsHistoryAndSendsAndReceivesText() throws Exception {
        NavigationActivity main = mainScreen();
        for (int i = 1; i <= 12; i++) {
            // Twelve texts, m1 to m12, are waiting before the chat opens.
            NimCloud.sendTextMessage(other, me, "m" + i);
        }
        P2PChatActivity chat = openChat(main);
        // The first load shows the latest 11, m2 to m12; only the pull at the top adds m1.
        Ui.waitUntil("the last page of history", () -> contents(chat).equals(incoming(2, 12)));
        // scrolled to the top, a pull brings the earlier messages
        ListView list = chat.findViewById(R.id.chatListView);
        list.setSelection(0);
        Ui.waitUntil("the top of the chat", () -> !list.canScrollVertically(-1));
        Ui.pull(chat.findViewById(R.id.swipeLayout));
        Ui.waitUntil("the earlier history", () -> contents(chat).equals(incoming(1, 12)));

        EditText input = chat.findViewById(R.id.editTextMessage);
        View send = chat.findViewById(R.id.buttonSendMessage);
        // Whitespace-only text keeps the send button hidden; real text shows it, and sending
        // empties the box.
        input.setText("   ");
        assertNotEquals(View.VISIBLE, send.getVisibility());
        input.setText("hello");
        assertEquals(View.VISIBLE, send.getVisibility());
        Ui.click(send);
        Ui.waitUntil("the sent text", () -> contents(chat).contains("> hello"));
        assertEquals("", input.getText().toString());

        // the app goes to the background; a new message shows in the chat and as a notification
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        NimCloud.sendTextMessage(other, me, "are you there");
        Ui.waitUntil("the incoming text", () -> contents(chat).contains("< are you there"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Ui.waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("are you there", shadowOf(n).getContentText().toString());
        // Twelve history texts, the sent hello and the incoming text make 14 rows.
        assertEquals(14, contents(chat).size());
    }

    /** The newest row of the chat as shown. */
    private static View lastRow(P2PChatActivity chat) {
        ListView list = chat.findViewById(R.id.chatListView);
        // Waits until the list shows its last adapter position, so the last child view is the
        // newest message.
        Ui.waitUntil("the last row", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The cell of an emoji or sticker page of the expression panel (the pager shows that page). */
    private static View expression(P2PChatActivity chat, int page, int cell) {
        ViewPager pager = chat.findViewById(R.id.showImageExpress);
        // A one-element array lets the wait lambda hand back the grid it finds.
        ViewGroup[] grid = new ViewGroup[1];
        Ui.waitUntil("the expressions", () -> {
            // The pager lays page n at left n times its width, so for page 5 the child whose left
            // is 5 × width is that page's grid; the loop runs only while the pager shows the
            // wanted page.
            for (int i = 0; pager.getCurrentItem() == page && i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                    grid[0] = (ViewGroup) pager.getChildAt(i);
                }
            }
            // The cell index must exist in the grid before the wait ends.
            return grid[0] != null && grid[0].getChildCount() > cell;
        });
        return grid[0].getChildAt(cell).findViewById(R.id.expressImageItem);
    }

    /**
     * Presses the hold-to-talk button for that long and lets go on it: the button measures the press on the wall
     * clock, the recorder on the looper's, so both move by exactly that much.
     */
    private static void holdToTalk(View button, long millis) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, so the pair reads as one press.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // sleep moves the wall clock and idleFor the looper clock, each by the same millis.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs what the release posted to the main looper before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emojiStickersPhotosAndVoiceClipsAreSentAndPhotosOpenBig() throws Exception {
        NavigationActivity main = mainScreen();
        NimCloud.sendTextMessage(other, me, "hi");
        P2PChatActivity chat = openChat(main);
        // Camera and microphone are granted up front so the camera and recording steps below
        // proceed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // an emoji goes into the text as a picture of its tag
        Ui.click(chat.findViewById(R.id.emoji_button));
        // Page 0, cell 0 is the first emoji; it enters the tag [微笑] as text with one ImageSpan
        // over it, and the sent message carries the tag.
        Ui.click(expression(chat, 0, 0));
        EditText input = chat.findViewById(R.id.editTextMessage);
        assertEquals("[微笑]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        Ui.click(chat.findViewById(R.id.buttonSendMessage));
        Ui.waitUntil("the emoji text", () -> contents(chat).contains("> [微笑]"));

        // a sticker is sent by a tap on its cell
        Ui.click(chat.findViewById(R.id.liner2));
        // Cell 1 of page 5 sends a sticker at once; its content reads [贴纸] and its attachment
        // names the catalog and chartlet ajmd/ajmd002.
        Ui.click(expression(chat, 5, 1));
        Ui.waitUntil("the sticker", () -> contents(chat).contains("> [贴纸]"));
        StickerAttachment2 sticker = (StickerAttachment2) shown(chat).get(shown(chat).size() - 1).getAttachment();
        assertEquals("ajmd/ajmd002", sticker.getCatalog() + "/" + sticker.getChartlet());

        // a photo from the camera, kept on the external storage a phone has mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.click(chat.findViewById(R.id.buttonMoreFuntionInText));
        Ui.click(chat.findViewById(R.id.startCamera));
        // The app asks the camera for a result with an output uri; an 80 by 60 PNG written there
        // stands as the shot, and RESULT_OK comes with no data since the picture is at the uri.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Ui.waitUntil("the photo", () -> shown(chat).get(shown(chat).size() - 1).getMsgType() == MsgTypeEnum.image);
        // The photo's path is kept to check the full-screen viewer later.
        String photo = ((ImageAttachment) shown(chat).get(shown(chat).size() - 1).getAttachment()).getPath();

        // a voice clip: too short a press sends nothing, a long enough one sends the clip
        Ui.click(chat.findViewById(R.id.buttonAudioMessage));
        View talk = chat.findViewById(R.id.audioRecord);
        // The message count before recording is the index the clip must take; the photo sits one
        // row above it.
        int before = shown(chat).size();
        holdToTalk(talk, 200);
        // A 200 ms press is rejected with this toast and adds no message.
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        holdToTalk(talk, 1500);
        Ui.waitUntil("the voice clip", () -> shown(chat).size() == before + 1
                && shown(chat).get(before).getMsgType() == MsgTypeEnum.audio);
        // The clip's duration must fall within 100 of the 1500 held.
        assertEquals(1500, ((AudioAttachment) shown(chat).get(before).getAttachment()).getDuration(), 100);

        // a tap on the photo opens it full screen
        ListView list = chat.findViewById(R.id.chatListView);
        // at is the photo's row, just before the clip.
        int at = before - 1;
        list.setSelection(at);
        // setSelection scrolls later, so the test waits until the photo row is on screen.
        Ui.waitUntil("the photo row", () -> list.getFirstVisiblePosition() <= at && list.getLastVisiblePosition() >= at);
        // The child index is the adapter position minus the first visible position.
        Ui.click(list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.showContent));
        Intent big = Ui.started(ShowBigImageActivity.class);
        assertEquals(photo, big.getStringExtra("clickPath"));
        // The viewer gets the tapped path and a list holding only this photo, so its pager has one
        // page.
        assertEquals(Collections.singletonList(photo), big.getStringArrayListExtra("list"));
        ShowBigImageActivity viewer = Robolectric.buildActivity(ShowBigImageActivity.class, big).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.bigImagePager)).getAdapter().getCount());
    }

    // a chat opened with someone never written to lists their messages, not those a third account sends the user
    @Test
    public void aMessageFromSomeoneElseStaysOutOfAChatWithNoHistoryYet() throws Exception {
        mainScreen();
        String third = Accounts.registerAndLogin(Accounts.newPhone())[0];
        // The chat is opened straight with other, before any message between them exists.
        P2PChatRouter.startP2PChat(other, other, "", "0", "other", null, me, "", "0", me);
        P2PChatActivity chat = Ui.follow(P2PChatActivity.class);
        // The third account writes before other does, so once hello shows, a list of that single
        // row proves the third's text was kept out.
        NimCloud.sendTextMessage(third, me, "not for this chat");
        NimCloud.sendTextMessage(other, me, "hello");
        Ui.waitUntil("the text of this chat", () -> contents(chat).contains("< hello"));
        assertEquals(Collections.singletonList("< hello"), contents(chat));
    }

    @Test
    public void aTextThatFailedIsSentAgainFromItsFailIcon() throws Exception {
        NavigationActivity main = mainScreen();
        NimCloud.sendTextMessage(other, me, "hi");
        P2PChatActivity chat = openChat(main);
        Ui.waitUntil("the chat", () -> contents(chat).contains("< hi"));

        NimManager.logout2(); // the IM connection is lost
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("still there?");
        Ui.click(chat.findViewById(R.id.buttonSendMessage));
        IMMessage[] sent = new IMMessage[1];
        // The lambda stores the newest message in sent so the wait below can track that same
        // object's status.
        Ui.waitUntil("the failed text", () -> (sent[0] = shown(chat).get(shown(chat).size() - 1)).getStatus() == MsgStatusEnum.fail);
        View failed = lastRow(chat).findViewById(R.id.sendTip);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // The user logs back in before the retry so the resend can get through.
        NimManager.login(me, "", app);
        // a quick double tap on the fail icon sends the text once
        failed.performClick();
        Ui.click(failed);
        Ui.waitUntil("the text sent", () -> sent[0].getStatus() == MsgStatusEnum.success);
        assertEquals("> still there?", contents(chat).get(contents(chat).size() - 1));
        // Two rows, hi and the one resent text, show the double tap added no copy.
        assertEquals(2, contents(chat).size());
        assertNotEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.sendTip).getVisibility());

        // the other account has one unread message from the user
        NimManager.login(other, "", app);
        // Lets the login's queued work run before the query.
        shadowOf(Looper.getMainLooper()).idle();
        // -1 stays if the callback never runs, so the assert fails rather than passing on a
        // default; the callback reads the first recent contact, which must exist.
        int[] unread = {-1};
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> chats, Throwable e) {
                unread[0] = chats.get(0).getUnreadCount();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Other has exactly one unread message from the user: the resent text.
        assertEquals(1, unread[0]);
    }

    @Test
    public void aFileMessageArrivesWithTheUrlToFetchItFrom() {
        FileMsgAttachment file = new FileMsgAttachment();
        file.setPath("/sdcard/notes.txt");
        // The path is local to the sender; the url is where the receiver fetches the file from.
        file.setUrl("file:///data/nim/notes.txt");
        // the receiver's parser reads what the sender packed for sending (no local path)
        FileAttachment got = (FileAttachment) new AttachmentParser().parse(file.toJson(true));
        // Only the url is checked, since the packed JSON leaves the local path out.
        assertEquals("file:///data/nim/notes.txt", got.getUrl());
    }
}
