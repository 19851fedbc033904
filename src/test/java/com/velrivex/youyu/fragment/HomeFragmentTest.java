/*
 * Tests the Home tab of NavigationActivity against the backend. home() builds the main screen,
 * optionally as a logged-in account, and waits for the category tabs. tab() taps a tab by title
 * and returns whichever child page carries the user-visible hint, and the adapter helpers unwrap
 * the follow ListView and the recommend RecyclerView adapters so tests compare lists of post ids.
 * Posts are made with publish() and follows with NoveltyInfoDataManager before the screen opens,
 * so the first load already reflects them. Paging and pull-to-refresh are driven by scrolling and
 * Ui.pull, with the main looper idled so scroll-triggered loads run.
 */
package com.velrivex.youyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.FindNewFriendActivity;
import com.velrivex.youyu.adapter.ImagesAndVideoNewAdapter;
import com.velrivex.youyu.adapter.NoveltyAdapter;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.CacheManager;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 4: the Home tab's follow feed, recommend feed and category grids; refresh, load more, "not interested". */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Used to reach the connectivity service for the offline pull.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Publishes a one-picture post as the account, at a place or none (""); returns its id. */
    private static String publish(String[] account, String text, String place) throws Exception {
        // The image JSON names one 640x480 picture; the id is read from data.fresh_id of the
        // server's answer.
        String answer = PublishApi.publishFresh(account[0], "", "1", "", "1", text,
                "[{\"imageName\":\"post1.png\",\"width\":640,\"height\":480}]", account[1], "1", "", "", "", "", "", place);
        return new JSONObject(answer).getJSONObject("data").getString("fresh_id");
    }

    /** The main screen on its Home tab, as the splash leaves it after the account's auto-login (null: a guest). */
    private NavigationActivity home(String[] account) {
        // For null no account is put in use, and the screen is read as a guest's.
        if (account != null) {
            Accounts.use(account);
        }
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // More than two tabs means the server's categories have arrived beyond the first two tabs.
        Ui.waitUntil("the category tabs", () -> tabs.getTabCount() > 2);
        return main;
    }

    /** Taps the Home tab with that title; returns the page it shows. */
    private static Fragment tab(NavigationActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTitle);
            // contentEquals compares the label's CharSequence as is; the click goes to the label's
            // parent, the tab view.
            if (title.contentEquals(label.getText())) {
                Ui.click((View) label.getParent());
            }
        }
        // The shown page is picked by its user-visible hint; if no page has it, the test fails
        // naming the title.
        for (Fragment page : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no page shown for " + title);
    }

    private static List<String> ids(List<NoveltyTableBean> posts) {
        List<String> ids = new ArrayList<>();
        for (NoveltyTableBean post : posts) {
            ids.add(post.getNoveltyId());
        }
        return ids;
    }

    private static NoveltyAdapter followAdapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The follow list's adapter is unwrapped when a HeaderViewListAdapter wraps it and used
        // directly otherwise.
        return (NoveltyAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static ImagesAndVideoNewAdapter recommendAdapter(Fragment page) {
        return (ImagesAndVideoNewAdapter) ((RecyclerView) page.getView().findViewById(R.id.noveltyListView)).getAdapter();
    }

    @Test
    public void homeShowsTheFollowedPostsTheRecommendFeedAndAGridPerCategory() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String older = publish(author, "关注的人先发的一条", "");
        // Published second, with place "201", so it heads both feeds and carries a place label.
        String newer = publish(author, "关注的人后发的一条", "201");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // "1" makes me follow the author.
        NoveltyInfoDataManager.updateAttention(me[0], author[0], me[1], "1");
        NavigationActivity main = home(me);

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("关注", "推荐", "美食", "旅行", "穿搭", "萌宠", "摄影"), titles);

        // the recommend feed opens first: the newest 15 posts, with their places, and a friend to follow who isn't me
        Fragment recommend = tab(main, "推荐");
        ImagesAndVideoNewAdapter feed = recommendAdapter(recommend);
        Ui.waitUntil("the recommend feed", () -> feed.getNoveltyList() != null && feed.getNoveltyList().size() == 15);
        // Newest first: the post published second comes before the first.
        assertEquals(Arrays.asList(newer, older), ids(feed.getNoveltyList()).subList(0, 2));
        List<String> shown = Ui.texts(recommend.getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("关注的人后发的一条", "宁波 • 缸鸭狗(城隍庙店)", "城隍庙 | 人均: 25.0 | 美食")));
        // The cached USER_BEAN holds the friend suggested to follow, which has to be someone other
        // than me.
        assertNotEquals(me[0], ((UserInfoTableBean) CacheManager.getInstance().get("USER_BEAN")).getUserId());

        // the follow feed: the followed user's posts only, newest first
        ListView followList = tab(main, "关注").getView().findViewById(R.id.noveltyListViewQZ);
        Ui.waitUntil("the follow feed", () -> Ui.texts(followList).contains("关注的人后发的一条"));
        assertEquals(Arrays.asList(newer, older), ids(followAdapter(followList).getNovelties()));

        // a category grid: the posts of that category only
        Fragment food = tab(main, "美食");
        TopicRecyclerViewAdapter grid = (TopicRecyclerViewAdapter) ((RecyclerView) food.getView().findViewById(R.id.noveltyListView)).getAdapter();
        Ui.waitUntil("the 美食 grid", () -> grid.getItems() != null && grid.getItems().size() > 0);
        // Seeded posts of this category are listed, one of another category is not, and the new
        // post, which has no category, is absent too.
        assertTrue(ids(grid.getItems()).containsAll(Arrays.asList("1001", "1002", "1007", "1012", "1018")));
        assertFalse(ids(grid.getItems()).contains("1003"));
        assertFalse(ids(grid.getItems()).contains(newer));
        assertTrue(Ui.texts(food.getView()).contains("甬城吃货"));
    }

    @Test
    public void theFeedsLoadTheirNextPageAtTheEndAndAPullPutsNewPostsFirst() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // Following six seeded users gives the follow feed more than one page.
        for (String seedUser : new String[]{"10001", "10002", "10003", "10004", "10005", "10006"}) {
            NoveltyInfoDataManager.updateAttention(me[0], seedUser, me[1], "1");
        }
        NavigationActivity main = home(me);
        Fragment recommend = tab(main, "推荐");
        RecyclerView list = recommend.getView().findViewById(R.id.noveltyListView);
        ImagesAndVideoNewAdapter feed = (ImagesAndVideoNewAdapter) list.getAdapter();
        // A page holds 15 posts, so the first page is complete once there are 15.
        Ui.waitUntil("the first page", () -> feed.getNoveltyList() != null && feed.getNoveltyList().size() == 15);
        List<String> firstPage = ids(feed.getNoveltyList());

        // scrolling to the end loads the next page after the first
        list.smoothScrollToPosition(feed.getItemCount() - 1);
        // The smooth scroll runs on the main looper; idling it for two seconds lets it reach the
        // end and trigger the next load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.waitUntil("the second page", () -> feed.getNoveltyList().size() > 15);
        List<String> both = ids(feed.getNoveltyList());
        // The second page is appended after the first without reordering it, and the check below
        // rules out duplicates.
        assertEquals(firstPage, both.subList(0, 15));
        assertEquals(both.size(), new HashSet<>(both).size());

        // back at the top, a pull brings a post published since, first, and tells how many are new
        list.scrollToPosition(0);
        // A short idle lets the list settle at the top before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String fresh = publish(Accounts.registerAndLogin(Accounts.newPhone()), "刚刚发布的新鲜事", "");
        Ui.pull(recommend.getView().findViewById(R.id.swipeRefresh));
        Ui.waitUntil("the new post", () -> fresh.equals(feed.getNoveltyList().get(0).getNoveltyId()));
        // The old list moves down by one: the new post is at 0 and the rest follow unchanged.
        assertEquals(both, ids(feed.getNoveltyList()).subList(1, both.size() + 1));
        TextView tip = main.findViewById(R.id.tv_tip_assist);
        // The tip reports how many posts are new, here one.
        assertEquals("为你推荐1条超赞时刻", tip.getText().toString());

        // the follow feed pages the same way
        ListView followList = tab(main, "关注").getView().findViewById(R.id.noveltyListViewQZ);
        NoveltyAdapter followed = followAdapter(followList);
        Ui.waitUntil("its first page", () -> followed.getNovelties() != null && followed.getNovelties().size() == 15);
        // getCount includes header and footer rows, so this scrolls to the very last position.
        followList.smoothScrollToPosition(followList.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.waitUntil("its second page", () -> followed.getNovelties().size() > 15);
        assertEquals(followed.getNovelties().size(), new HashSet<>(ids(followed.getNovelties())).size());

        // without a network a pull only says so
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Going back to the recommend tab reuses the page fetched earlier, so its views are still
        // the ones read here.
        tab(main, "推荐");
        SwipeRefreshLayout spinner = recommend.getView().findViewById(R.id.swipeRefresh);
        Ui.pull(spinner);
        // Offline, the tip is set and the spinner stopped right away, with no waiting.
        assertEquals("没有网络连接,请稍后再试", tip.getText().toString());
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void theFollowFeedAsksAGuestToLogInAndSomeoneWhoFollowsNobodyToFollow() throws Exception {
        Fragment guestPage = tab(home(null), "关注");
        TextView button = guestPage.getView().findViewById(R.id.nowAttention);
        Ui.waitUntil("the login prompt", button::isShown);
        assertEquals("马上登录", button.getText().toString());
        Ui.click(button);
        // The guest's button opens the login screen.
        Ui.started(LoginWechatActivity.class);

        // A fresh account follows nobody.
        Fragment page = tab(home(Accounts.registerAndLogin(Accounts.newPhone())), "关注");
        TextView follow = page.getView().findViewById(R.id.nowAttention);
        Ui.waitUntil("the follow prompt", () -> follow.isShown() && "马上关注".contentEquals(follow.getText()));
        assertTrue(page.getView().findViewById(R.id.tipMessage).isShown());
        // With nobody followed, the feed list is hidden behind the prompt.
        assertFalse(page.getView().findViewById(R.id.noveltyListViewQZ).isShown());
        Ui.click(follow);
        Ui.started(FindNewFriendActivity.class);
    }

    @Test
    public void notInterestedTakesAPostOutOfTheRecommendFeedForGood() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        Fragment recommend = tab(home(me), "推荐");
        ImagesAndVideoNewAdapter feed = recommendAdapter(recommend);
        Ui.waitUntil("the recommend feed", () -> feed.getNoveltyList() != null && feed.getNoveltyList().size() == 15);
        String first = feed.getNoveltyList().get(0).getNoveltyId();

        // a long press on the first post's picture offers "not interested"; cancel keeps the post
        View item = recommend.getView().findViewById(R.id.amItemImageView);
        // findViewById returns the first post's image, and the "not interested" panel is its
        // sibling in the same parent.
        View choice = ((View) item.getParent()).findViewById(R.id.flNotLike);
        // performLongClick returns true only when the long press was handled.
        assertTrue(item.performLongClick());
        assertTrue(choice.isShown());
        Ui.click(choice.findViewById(R.id.btnCancel));
        assertFalse(choice.isShown());
        // Cancel leaves the feed unchanged.
        assertEquals(first, feed.getNoveltyList().get(0).getNoveltyId());

        assertTrue(item.performLongClick());
        Ui.click(choice.findViewById(R.id.btnNoLike));
        Ui.waitUntil("the post to go", () -> !ids(feed.getNoveltyList()).contains(first));
        // The feed drops from 15 to 14 and is not refilled.
        assertEquals(14, feed.getNoveltyList().size());
        // A fresh server fetch of 20 posts leaves it out too, so the choice is stored beyond this
        // screen.
        assertFalse(ids(NoveltyManager.fetchNoveltyList(me[0], "", 20, me[1], 0, "0")).contains(first));
    }
}
