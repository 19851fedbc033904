/*
 * Covers the global search screen reached from the navigation screen's search bar, where one
 * keyword box feeds four tabs: topics, posts, places and users. The test types into the box and
 * switches tabs, waiting after each change for that tab's list to reload, then checks the matches
 * and what each row opens. Post and place results are checked through their adapters' data rather
 * than the rows, so ids and names can be compared. A second test opens the two onboarding guides
 * through ARouter and checks their texts.
 */
package com.velrivex.youyu.activity;

import static com.velrivex.youyu.activity.TopicScreens.main;
import static com.velrivex.youyu.activity.TopicScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.CollectTrackAdapter;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: the global search's four tabs (topics, posts, places, users); the onboarding guides. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void oneKeywordIsSearchedAsTopicsPostsPlacesAndUsersEachLeadingToItsScreen() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.mainSearchRL));
        MainSearchActivity search = Ui.follow(MainSearchActivity.class);
        TabLayout tabs = search.findViewById(R.id.tlType);
        EditText keyword = search.findViewById(R.id.editMessage);

        // before any keyword the topic tab offers the running reward topics and the topics
        ListView topics = search.findViewById(R.id.lvTopic);
        // With the box still empty, the topic list holds suggestions, so both a reward topic and
        // an unrelated topic are present.
        Ui.waitUntil("the suggestions", () -> Ui.texts(topics).containsAll(Arrays.asList("最美东钱湖", "宁波美食")));

        // topics: the reward topic and the tag matching the keyword, each opening its page
        keyword.setText("东钱湖");
        // Setting the box's text alone starts the search; the wait ends when the unrelated
        // suggestion is gone and the match remains.
        Ui.waitUntil("the matching topics", () -> Ui.texts(topics).contains("最美东钱湖") && !Ui.texts(topics).contains("宁波美食"));
        tapRow(topics, "最美东钱湖");
        // The reward-topic row opens TopicActivity with the name in freshContent, while the plain
        // tag row opens TagActivity with it in content.
        assertEquals("最美东钱湖", Ui.started(TopicActivity.class).getStringExtra("freshContent"));
        tapRow(topics, "东钱湖");
        assertEquals("东钱湖", Ui.started(TagActivity.class).getStringExtra("content"));

        // posts: those with the keyword in their text or tags
        tabs.getTabAt(1).select();
        RecyclerView posts = search.findViewById(R.id.rvSuper);
        TopicRecyclerViewAdapter found = (TopicRecyclerViewAdapter) posts.getAdapter();
        // The adapter's items stay null or empty until the posts tab has searched.
        Ui.waitUntil("the posts", () -> found.getItems() != null && !found.getItems().isEmpty());
        List<String> ids = new ArrayList<>();
        for (NoveltyTableBean post : found.getItems()) {
            ids.add(post.getNoveltyId());
        }
        // Both matching post ids must be present and the non-matching one absent; the id list is
        // printed if the check fails.
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList("1003", "1009")));
        assertFalse(ids.contains("1001"));

        // places: the matching good place of the city
        tabs.getTabAt(2).select();
        CollectTrackAdapter places = (CollectTrackAdapter) ((RecyclerView) search.findViewById(R.id.rvTrack)).getAdapter();
        // The place adapter's tracks stay null or empty until the places tab has searched.
        Ui.waitUntil("the places", () -> places.getTracks() != null && !places.getTracks().isEmpty());
        List<String> names = new ArrayList<>();
        for (TrackBean place : places.getTracks()) {
            names.add(place.getName());
        }
        assertTrue(names.toString(), names.contains("东钱湖") && !names.contains("天一阁"));

        // users: nobody is called so; another keyword finds one, who leads to their home
        tabs.getTabAt(3).select();
        ListView users = search.findViewById(R.id.lvUser);
        // tvNoData sits beside the user list in its parent and is shown when no user matches the
        // keyword.
        View none = ((View) users.getParent()).findViewById(R.id.tvNoData);
        Ui.waitUntil("no users", none::isShown);
        // Changing the keyword while the users tab is open searches again on that tab.
        keyword.setText("光影");
        Ui.waitUntil("the user", () -> Ui.texts(users).contains("光影捕手"));
        tapRow(users, "光影捕手");
        // The user row opens that user's home with their id in otherId.
        assertEquals("10006", Ui.started(UserHomeActivity.class).getStringExtra("otherId"));
    }

    @Test
    public void theOnboardingGuidesShowTheirChoices() {
        // ARouter starts each guide by its route, and Ui.follow picks up the started screen; no
        // login is set up in this test.
        ARouter.getInstance().build("/main/GuideTagActivity").navigation();
        GuideTagActivity tags = Ui.follow(GuideTagActivity.class);
        assertTrue(Ui.texts(tags.getWindow().getDecorView()).containsAll(Arrays.asList("跳过", "选择你感兴趣的标签", "可多选")));
        ARouter.getInstance().build("/main/GuideTopicActivity").navigation();
        GuideTopicActivity topics = Ui.follow(GuideTopicActivity.class);
        assertTrue(Ui.texts(topics.getWindow().getDecorView()).contains("关注你感兴趣的话题,发现更多超赞时刻"));
    }
}
