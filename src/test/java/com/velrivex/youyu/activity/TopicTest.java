/*
 * Robolectric tests of the topic screens against the test backend. They open the topic page from
 * the hot chats or build it directly with a freshContent extra. posts reads each tab's
 * RecyclerView adapter into post ids. The tests follow, share, publish, pick, create and edit,
 * waiting with Ui.waitUntil for server answers before asserting. Several expectations rest on data
 * the backend already holds for an existing topic, such as its five posts and its one pick.
 * Accounts and new topic names are made unique per run, and a broadcast replays the post-sent
 * notice the topic page reacts to.
 */
package com.velrivex.youyu.activity;

import static com.velrivex.youyu.activity.TopicScreens.main;
import static com.velrivex.youyu.activity.TopicScreens.row;
import static com.velrivex.youyu.activity.TopicScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.TopicAllAdapter;
import com.velrivex.youyu.adapter.TopicDetailAdapter;
import com.velrivex.youyu.adapter.TopicMyAdapter;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.bean.ContactInfo;
import com.velrivex.youyu.fragment.AllTopicFragment;
import com.velrivex.youyu.fragment.SelectedTopicFragment;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 and 15: the topic page; hot topics, my topics, creating and editing a topic and its share page. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    /**
     * Used only to send the post-sent broadcast that the open topic page receives.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The posts a tab of the topic page lists. */
    private static List<String> posts(TopicActivity topic, Class<? extends Fragment> tab) {
        // Collects ids in adapter order from the tab's fragment. A tab not yet attached, or an
        // adapter whose beans are still null, gives an empty list, so waits on it keep polling.
        List<String> ids = new ArrayList<>();
        for (Fragment f : topic.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                TopicDetailAdapter adapter = (TopicDetailAdapter) ((RecyclerView) f.getView().findViewById(R.id.rvTopic)).getAdapter();
                for (int i = 0; adapter.getBeans() != null && i < adapter.getBeans().size(); i++) {
                    ids.add(adapter.getBeans().get(i).getNoveltyId());
                }
            }
        }
        return ids;
    }

    /**
     * Topic adapters hold ContactInfo beans whose content is the topic title; order is kept for
     * exact comparisons.
     */
    private static List<String> titles(List<ContactInfo> topics) {
        List<String> out = new ArrayList<>();
        for (ContactInfo t : topics) {
            out.add(t.getContent());
        }
        return out;
    }

    /** Taps the topic page's tab at that index where it shows, as a finger on the tab bar would. */
    private static void tapTab(TopicActivity topic, int index) {
        View tabs = topic.findViewById(R.id.tabs);
        TextView tab = (TextView) ((ViewGroup) tabs.findViewById(R.id.rg_indicator)).getChildAt(index);
        assertTrue(tab.getTextSize() > 0);
        int[] at = new int[2];
        int[] origin = new int[2];
        // The tab's window position minus the bar's gives its offset inside the bar, and half its
        // size centres the tap; e.g. a tab at x 360 in a bar at x 0, 120 wide, is tapped at x 420.
        tab.getLocationInWindow(at);
        tabs.getLocationInWindow(origin);
        // the bar's last scroll (250 ms) ends in a frame drawn after it, as on a device; until then it takes the touch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = tabs.getRootView();
        // The bitmap matches the root's size and is thrown away; only the act of drawing a frame
        // matters here.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Ui.tap(tabs, at[0] - origin[0] + tab.getWidth() / 2f, at[1] - origin[1] + tab.getHeight() / 2f);
    }

    @Test
    public void aHotChatOpensItsTopicPageWithInfoSelectedAndAllPostsFollowAndPublish() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        RecyclerView chats = main.findViewById(R.id.hotChat);
        // The hot chats come from data already on the server, so the wait looks for this topic's
        // name rather than a row count.
        Ui.waitUntil("the hot chats", () -> Ui.texts(chats).contains("宁波美食"));
        Ui.click(row(chats, "宁波美食").findViewById(R.id.hotChatItemView));
        TopicActivity topic = Ui.follow(TopicActivity.class);
        Ui.waitUntil("the topic's info", () -> "宁波美食".equals(text(topic, R.id.tv_topic_detail_title)));
        assertEquals("甬城吃货", text(topic, R.id.tv_topic_detail_name));
        assertTrue(Ui.texts(topic.findViewById(R.id.tv_topic_detail_description)).contains("宁波有哪些好吃的？一起来分享"));
        // This fresh account didn't create the topic, so the edit button must stay hidden.
        assertFalse(topic.findViewById(R.id.tv_topic_detail_edit).isShown());

        // the selected tab lists the site's pick, the all tab every post of the topic, newest first
        Ui.waitUntil("both tabs", () -> !posts(topic, AllTopicFragment.class).isEmpty() && !posts(topic, SelectedTopicFragment.class).isEmpty());
        assertEquals(Arrays.asList("1001"), posts(topic, SelectedTopicFragment.class));
        assertEquals(Arrays.asList("1001", "1002", "1007", "1012", "1018"), posts(topic, AllTopicFragment.class));
        // The count matches the tab in view: the selected tab at index 0 is shown first and holds
        // one post.
        assertEquals("1", text(topic, R.id.tv_topic_content_count));
        ViewPager pages = topic.findViewById(R.id.vpTopic);
        tapTab(topic, 1);
        assertEquals(1, pages.getCurrentItem());
        tapTab(topic, 0);
        assertEquals(0, pages.getCurrentItem());

        // follow, then unfollow: the count follows and the topic is among mine in between
        int followers = Integer.parseInt(text(topic, R.id.tv_topic_detail_focus_count));
        Ui.click(topic.findViewById(R.id.tv_topic_detail_focus));
        Ui.waitUntil("the follow", () -> text(topic, R.id.tv_topic_detail_focus_count).equals(String.valueOf(followers + 1)));
        // While the follow holds, the server's list of my topics must include this one, checked
        // directly through the API.
        assertTrue(TopicApi.fetchMyTopics(me[0], me[1], 20, "").stream().anyMatch(t -> "宁波美食".equals(t.getContent())));
        Ui.click(topic.findViewById(R.id.tv_topic_detail_focus));
        Ui.waitUntil("the unfollow", () -> text(topic, R.id.tv_topic_detail_focus_count).equals(String.valueOf(followers)));

        // sharing the topic: the panel offers the apps, WeChat isn't there
        Ui.click(topic.findViewById(R.id.btn_toolbar_right));
        assertTrue(topic.shareView.isShown());
        // Tapping the first share target ends in the not-installed toast, since no such app is
        // present in the test environment.
        Ui.click(((RecyclerView) topic.shareView.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.shareImage));
        assertEquals("您手机没有安装微信！", ShadowToast.getTextOfLatestToast());

        // publishing from the page starts the picker for this topic; once the post is sent the all tab shows it
        Ui.click(topic.findViewById(R.id.floatingActionButton));
        // Ui.started yields the Intent the page sent, without building the picker; its extras
        // carry the topic name and the sign flag.
        Intent picker = Ui.started(ShowImagesActivity.class);
        assertEquals("宁波美食", picker.getStringExtra("freshContent"));
        assertTrue(picker.getBooleanExtra("sign", false));
        // The post is sent through the API with the topic name in hashes; the page learns of it
        // only through the broadcast below.
        String freshId = Posts.publish(me, "#宁波美食# 我的第一碗汤圆");
        // what SendImageService announces once the post is published
        app.sendBroadcast(new Intent("ImageAndFreshSendState").putExtra("state", "0").putExtra("freshId", freshId).putExtra("contentType", "1"));
        Ui.waitUntil("the new post", () -> posts(topic, AllTopicFragment.class).indexOf(freshId) == 0);
        // After the broadcast the pager has switched to the all tab at index 1.
        assertEquals(1, ((ViewPager) topic.findViewById(R.id.vpTopic)).getCurrentItem());
        // With the all tab in view, the count shows its five earlier posts plus the one just sent:
        // 6.
        assertEquals("6", text(topic, R.id.tv_topic_content_count));
    }

    @Test
    public void hotTopicsLeadToFollowingCreatingSharingMyTopicsAndEditing() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        Ui.click(main.findViewById(R.id.tv_find_more_topic));
        // left at once, while the server is busy (its data held here) with the hot topics: their late arrival must not crash the app
        synchronized ((Object) ReflectionHelpers.getField(Backend.server(), "store")) {
            Robolectric.buildActivity(TopicAllActivity.class, Ui.started(TopicAllActivity.class)).setup().pause().stop().destroy();
        }
        // The condition is never true, so this only lets up to 1000 ms pass for the late answer to
        // arrive.
        Ui.waitUntil("the late hot topics", () -> false, 1000);
        // An ErrorLog file in external storage marks a crash, so its absence shows the late answer
        // was handled.
        assertFalse("the app crashed", new File(Environment.getExternalStorageDirectory(), "ErrorLog").exists());
        Ui.click(main.findViewById(R.id.tv_find_more_topic));
        TopicAllActivity hot = Ui.follow(TopicAllActivity.class);
        RecyclerView hotList = hot.findViewById(R.id.ry);
        TopicAllAdapter hotTopics = (TopicAllAdapter) hotList.getAdapter();
        Ui.waitUntil("the hot topics", () -> hotTopics.getData() != null && titles(hotTopics.getData()).contains("周末去哪儿"));

        // following from the list turns its button to "followed" and counts one more follower
        TextView follow = row(hotList, "周末去哪儿").findViewById(R.id.tv_topic_all_focus);
        assertEquals("关注", follow.getText().toString());
        Ui.click(follow);
        // The row is looked up again on every poll because the list may rebind its views once the
        // follow is answered.
        Ui.waitUntil("the follow", () -> "已关注".contentEquals(((TextView) row(hotList, "周末去哪儿").findViewById(R.id.tv_topic_all_focus)).getText()));

        // creating: an empty or taken title is refused, a new one leads to its share page and into the hot list
        Ui.click(hot.findViewById(R.id.btn_toolbar_right));
        TopicCreateActivity create = Ui.follow(TopicCreateActivity.class);
        // Tapping the introduction shows the guide, and the back press must close only the guide,
        // leaving the screen open.
        Ui.click(create.findViewById(R.id.tv_topic_introduction));
        create.onBackPressed();
        assertFalse(create.findViewById(R.id.layout_guide).isShown());
        assertFalse(create.isFinishing());
        // The empty title is refused at once with a toast, while the taken title is refused only
        // after the server answers, hence the wait.
        Ui.click(create.findViewById(R.id.btn_toolbar_right));
        assertEquals("话题不能为空", ShadowToast.getTextOfLatestToast());
        EditText title = create.findViewById(R.id.et_topic_title);
        title.setText("宁波美食");
        Ui.click(create.findViewById(R.id.btn_toolbar_right));
        Ui.waitUntil("the refusal", () -> "该话题已存在，请勿重复创建".equals(ShadowToast.getTextOfLatestToast()));
        String name = "新话题" + Accounts.newPhone().substring(7);
        title.setText(name);
        ((EditText) create.findViewById(R.id.et_topic_description)).setText("一起来聊聊");
        Ui.click(create.findViewById(R.id.btn_toolbar_right));
        TopicCreateSuccessActivity created = Ui.follow(TopicCreateSuccessActivity.class);
        // Opening the success page finishes the create screen, so back doesn't return to the form.
        assertTrue(create.isFinishing());
        assertEquals("#" + name + "#", text(created, R.id.tv_topic_create_success_title));
        Ui.click(created.findViewById(R.id.iv_share_wechat));
        assertEquals("您手机没有安装微信！", ShadowToast.getTextOfLatestToast());
        // The hot list screen stays open behind, and its adapter must pick up the new topic.
        Ui.waitUntil("the new topic among the hot ones", () -> titles(hotTopics.getData()).contains(name));

        // my topics (the hot list's header): the followed one and my own, marked as mine
        Ui.click(hotList.getChildAt(0).findViewById(R.id.tv_topic_my));
        TopicMyActivity mine = Ui.follow(TopicMyActivity.class);
        RecyclerView myList = mine.findViewById(R.id.ry);
        TopicMyAdapter myTopics = (TopicMyAdapter) myList.getAdapter();
        Ui.waitUntil("my topics", () -> myTopics.getData() != null && myTopics.getData().size() == 2);
        // My own topic comes before the followed one, and only my own shows the mark.
        assertEquals(Arrays.asList(name, "周末去哪儿"), titles(myTopics.getData()));
        assertTrue(row(myList, name).findViewById(R.id.tv_my_topic_tag).isShown());
        assertFalse(row(myList, "周末去哪儿").findViewById(R.id.tv_my_topic_tag).isShown());

        // my own topic's page offers editing; the edit keeps the title and saves the description
        Ui.click(row(myList, name).findViewById(R.id.layout_topic_all));
        TopicActivity topic = Ui.follow(TopicActivity.class);
        Ui.waitUntil("the topic's info", () -> name.equals(text(topic, R.id.tv_topic_detail_title)));
        Ui.click(topic.findViewById(R.id.tv_topic_detail_edit));
        TopicCreateActivity edit = Ui.follow(TopicCreateActivity.class);
        assertEquals(name, text(edit, R.id.et_topic_title));
        // In edit mode the title can't take focus, so only the description changes.
        assertFalse(edit.findViewById(R.id.et_topic_title).isFocusable());
        assertEquals("一起来聊聊", text(edit, R.id.et_topic_description));
        ((EditText) edit.findViewById(R.id.et_topic_description)).setText("改过的介绍");
        Ui.click(edit.findViewById(R.id.btn_toolbar_right));
        // The edit screen finishes once the save succeeds; the toast and the refreshed description
        // on the topic page follow from that.
        Ui.waitUntil("the save", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Ui.waitUntil("the new description", () -> Ui.texts(topic.findViewById(R.id.tv_topic_detail_description)).contains("改过的介绍"));
    }

    /** The shown row of a tab for the post. */
    private static View postRow(TopicActivity topic, Class<? extends Fragment> tab, String freshId) {
        for (Fragment f : topic.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.rvTopic);
                // findViewByPosition gives null for a position not laid out, and indexOf gives -1
                // for a post not in the tab.
                return list.getLayoutManager().findViewByPosition(posts(topic, tab).indexOf(freshId));
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Reads the like count from the post's row in that tab.
     */
    private static String likes(TopicActivity topic, Class<? extends Fragment> tab, String freshId) {
        return ((TextView) postRow(topic, tab, freshId).findViewById(R.id.loveNum)).getText().toString();
    }

    @Test
    public void theCreatorPicksPostsForTheSelectedTabAndALikeOnThePostReachesBothTabs() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        String name = "我的话题" + Accounts.newPhone().substring(7);
        // The response is closed at once; only the topic's creation is needed.
        TopicApi.createTopic(me[0], me[1], name, "", "330200").close();
        String freshId = Posts.publish(me, "#" + name + "# 第一条");
        // Building and finishing the main screen leaves the account signed in before the topic
        // page is built directly.
        main(me).finish();
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("freshContent", name)).setup().get();
        Ui.waitUntil("the all tab", () -> posts(topic, AllTopicFragment.class).contains(freshId));
        // The edit button shows because this account created the topic.
        assertTrue(topic.findViewById(R.id.tv_topic_detail_edit).isShown());
        assertTrue(posts(topic, SelectedTopicFragment.class).isEmpty());
        // The selected tab is in view and empty, so the count is 0 until the pick.
        assertEquals("0", text(topic, R.id.tv_topic_content_count));

        // the creator recommends the post from its panel: the selected tab and its count take it
        Ui.click(postRow(topic, AllTopicFragment.class, freshId).findViewById(R.id.iv_topic_share));
        // The creator's panel for a post offers delete and recommend; shareImage2 is the entry
        // tapped to pick the post.
        assertTrue(Ui.texts(topic.shareView).containsAll(Arrays.asList("删除", "加入推荐")));
        Ui.click(topic.shareView.findViewById(R.id.shareImage2));
        Ui.waitUntil("the pick", () -> posts(topic, SelectedTopicFragment.class).contains(freshId));
        Ui.waitUntil("the count", () -> "1".equals(text(topic, R.id.tv_topic_content_count)));

        // a like given on the post's page shows in both tabs
        Ui.click(postRow(topic, SelectedTopicFragment.class, freshId).findViewById(R.id.cvClick));
        NewListFreshActivity post = Ui.follow(NewListFreshActivity.class);
        Ui.waitUntil("the post", () -> Ui.texts(post.getWindow().getDecorView()).contains("#" + name + "# 第一条"));
        Ui.click(post.findViewById(R.id.amBottomLl1));
        Ui.waitUntil("the like", () -> "1".equals(text(post, R.id.amBottomLikeNum)));
        // The topic page stays open behind the post, and both tabs' rows must show the like given
        // there.
        assertEquals("1", likes(topic, SelectedTopicFragment.class, freshId));
        assertEquals("1", likes(topic, AllTopicFragment.class, freshId));
    }

    @Test
    public void aGuestIsSentToLogInToFollowAndAMissingTopicsPageCloses() {
        // No account is signed in for this test, so following sends the guest to the login screen.
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("freshContent", "宁波美食")).setup().get();
        Ui.waitUntil("the topic's info", () -> "宁波美食".equals(text(topic, R.id.tv_topic_detail_title)));
        Ui.click(topic.findViewById(R.id.tv_topic_detail_focus));
        Ui.started(LoginWechatActivity.class);

        // For a topic the server doesn't know, the page finishes itself once the answer arrives.
        TopicActivity missing = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("freshContent", "没有这个话题")).setup().get();
        Ui.waitUntil("the page to close", missing::isFinishing);
    }
}
