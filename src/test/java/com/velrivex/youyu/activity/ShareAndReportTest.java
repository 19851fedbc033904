/*
 * Covers the share panel of a post and of a topic, deleting one's own post, and reporting a post
 * or its author. A share goes ahead only if the target's package is installed on the shadow
 * package manager. The app keeps the pending share as JSON under share_info_message; for a post,
 * once the target answers through a new intent, the note is cleared and the share appears in the
 * server's list. The panel's first slot differs by viewer: the author deletes, others report.
 * Reports are checked on the server's report list, newest last.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import androidx.test.platform.app.InstrumentationRegistry;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 11 and 12: sharing a post or topic (and recording the share), deleting one's own post, reporting a post or a user. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndReportTest {
    /**
     * Application context, whose shadow package manager and preferences the helpers below use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the post's share panel. */
    private static View share(NewListFreshActivity page) {
        // The nickname is awaited so the post has loaded before the share button is tapped; the
        // view may not exist yet, hence the null check.
        Ui.waitUntil("the post", () -> page.findViewById(R.id.amShowUserNickName) != null
                && ((TextView) page.findViewById(R.id.amShowUserNickName)).length() > 0);
        // amBottomLl3 opens the share panel, which must be shown at once.
        Ui.click(page.findViewById(R.id.amBottomLl3));
        View panel = page.findViewById(R.id.freshShareView);
        assertTrue(panel.isShown());
        return panel;
    }

    /** Taps the share target with that name in the panel. */
    private static void tapTarget(View panel, String name) {
        // Share targets are rows of the panel's RecyclerView, found by their shown name; the tap
        // goes to the row's icon.
        Ui.click(TopicScreens.row(panel.findViewById(R.id.recycler), name).findViewById(R.id.shareImage));
    }

    /**
     * Registering a package on the shadow package manager makes the app find it installed, which
     * turns the not-installed toast into a noted share.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The pending share the app keeps in preferences as a JSON string.
     */
    private String shareRecord() {
        return PreferenceUtils.getString3(app, "share_info_message");
    }

    @Test
    public void aPostSharedToWeiboIsRecordedOnceWeiboReportsSuccess() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "值得分享的一条");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NewListFreshActivity page = Posts.open(me, post);
        View panel = share(page);

        // without the app a share only says so
        tapTarget(panel, "微博");
        // With neither app installed, each target only shows its not-installed toast and nothing
        // is noted.
        assertEquals("您手机没有安装微博！", ShadowToast.getTextOfLatestToast());
        tapTarget(panel, "微信");
        assertEquals("您手机没有安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals("", shareRecord());

        install("com.sina.weibo");
        tapTarget(panel, "微博");
        // The share is noted before the target app answers; the note's platType and id record the
        // target and the post.
        Ui.waitUntil("the share to be noted", () -> !shareRecord().isEmpty());
        JSONObject noted = new JSONObject(shareRecord());
        assertEquals("5", noted.getString("platType"));
        assertEquals(post, noted.getString("id"));

        // Weibo hands its result back to the page, which has the share recorded on the server
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(page, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The note is awaited to clear before the server's list is read; that list's last entry is
        // the newest share.
        Ui.waitUntil("the record", () -> shareRecord().isEmpty());
        List<String> shares = Backend.server().shares();
        JSONObject recorded = new JSONObject(shares.get(shares.size() - 1));
        assertEquals(me[0], recorded.getString("userId"));
        // A post's share carries contentType 2; the topic share in the next test carries 6.
        assertEquals("2", recorded.getString("contentType"));
        assertEquals("5", recorded.getString("platType"));
        assertEquals(post, recorded.getString("contentId"));
    }

    @Test
    public void aTopicSharedToQZoneIsNotedForTheServer() throws Exception {
        // The login is stored without the navigation screen; the topic page is started by its
        // ARouter route with the topic name in freshContent.
        Posts.signIn(Accounts.registerAndLogin(Accounts.newPhone()));
        ARouter.getInstance().build("/main/TopicActivity").withString("freshContent", "宁波美食").navigation();
        TopicActivity topic = Ui.follow(TopicActivity.class);
        TextView title = topic.findViewById(R.id.tv_topic_detail_title);
        // The title filling in marks the topic as loaded before the toolbar's share button is
        // tapped.
        Ui.waitUntil("the topic", () -> title.length() > 0);
        Ui.click(topic.findViewById(R.id.btn_toolbar_right));
        View panel = topic.findViewById(R.id.shareView);
        assertTrue(panel.isShown());

        install("com.tencent.mobileqq");
        tapTarget(panel, "QQ空间");
        // The note is read straight after the tap, with no wait, so it is written as part of the
        // tap itself.
        JSONObject noted = new JSONObject(shareRecord());
        assertEquals(Arrays.asList("6", "4", "401"), Arrays.asList(noted.getString("contentType"), noted.getString("platType"), noted.getString("id")));
    }

    @Test
    public void theAuthorDeletesTheirPostFromTheSharePanelAfterConfirming() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "我要删掉的一条");
        NewListFreshActivity page = Posts.open(author, post);
        View panel = share(page);
        // For the author, the panel's first slot reads 删除.
        assertEquals("删除", ((TextView) panel.findViewById(R.id.shareText1)).getText().toString());

        Ui.click(panel.findViewById(R.id.shareImage1));
        // Cancel in the confirm dialog leaves the page open.
        Posts.tapDialog("取消");
        assertFalse(page.isFinishing());
        Ui.click(panel.findViewById(R.id.shareImage1));
        Posts.tapDialog("确定");
        Ui.waitUntil("the page to close", page::isFinishing);
        // Only the author's first 20 posts are listed, which covers this account's single post.
        for (NoveltyTableBean shown : NoveltyManager.fetchNoveltyList(author[0], "", 20, author[1], 0, "0")) {
            assertNotEquals(post, shown.getNoveltyId());
        }
    }

    /**
     * The server keeps each report as a JSON string in a list, newest last.
     */
    private static JSONObject lastReport() throws Exception {
        List<String> reports = Backend.server().reports();
        return new JSONObject(reports.get(reports.size() - 1));
    }

    /** Sends the report screen's form with that note. */
    private static void send(ReportActivity report, String note) {
        ((EditText) report.findViewById(R.id.edit_report)).setText(note);
        // send is a menu item, so it is clicked through the activity's shadow menu rather than
        // through a view.
        shadowOf(report).clickMenuItem(R.id.send);
    }

    @Test
    public void aPostOrItsAuthorIsReportedWithAReasonAndTheNoteThatIsRequired() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "有问题的一条");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NewListFreshActivity page = Posts.open(me, post);
        View panel = share(page);
        assertEquals("举报", ((TextView) panel.findViewById(R.id.shareText1)).getText().toString());
        Ui.click(panel.findViewById(R.id.shareImage1));
        ReportActivity report = Ui.follow(ReportActivity.class);

        // An empty note is refused with a toast and the screen stays open, before any reason has
        // been picked.
        send(report, "");
        assertEquals("请填写补充说明", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // layout_three picks the reason that is filed as 钓鱼欺诈.
        Ui.click(report.findViewById(R.id.layout_three));
        send(report, "骗钱的广告");
        // The screen finishes at once, but the success toast comes later, hence the wait.
        assertTrue(report.isFinishing());
        Ui.waitUntil("the answer", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject filed = lastReport();
        // type 2 goes with the post's id in toId; the user report below carries 1 with the
        // author's id.
        assertEquals(Arrays.asList(me[0], "钓鱼欺诈", "2", post, "骗钱的广告"), Arrays.asList(filed.getString("userId"),
                filed.getString("reason"), filed.getString("type"), filed.getString("toId"), filed.getString("instructions")));

        // the author, from their home page (the post's avatar), under the first reason
        Ui.click(page.findViewById(R.id.amShowUserHead));
        UserHomeActivity home = Ui.follow(UserHomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.userHomeReport);
        ReportActivity userReport = Ui.follow(ReportActivity.class);
        // No reason is tapped before this report is sent.
        send(userReport, "冒充别人");
        // The post report stays last until the new one arrives, so the wait checks the
        // instructions rather than just the list.
        Ui.waitUntil("the user's report", () -> "冒充别人".equals(lastInstructions()));
        filed = lastReport();
        assertEquals(Arrays.asList(me[0], "色情/暴力", "1", author[0]), Arrays.asList(filed.getString("userId"),
                filed.getString("reason"), filed.getString("type"), filed.getString("toId")));
    }

    /**
     * Wraps lastReport's checked exception in an AssertionError so it can be called from a wait
     * condition.
     */
    private static String lastInstructions() {
        try {
            return lastReport().getString("instructions");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
