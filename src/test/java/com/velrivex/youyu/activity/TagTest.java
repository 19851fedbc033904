/*
 * Robolectric tests that drive the tag screens against the test backend. Each test registers fresh
 * accounts through Accounts and seeds posts, likes and follows through the API classes. It then
 * reaches the screens by tapping from the main screen, or builds one directly, and asserts only
 * after Ui.waitUntil sees the adapters filled. publish, ids and tab turn server answers and
 * adapter contents into ordered lists of post ids, so checks compare whole id sequences. Each tag
 * gets a tail from a new phone number, so posts from other runs never share it.
 */
package com.velrivex.youyu.activity;

import static com.velrivex.youyu.activity.TopicScreens.main;
import static com.velrivex.youyu.activity.TopicScreens.tapRow;
import static com.velrivex.youyu.activity.TopicScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.AttentionUserAdapter;
import com.velrivex.youyu.adapter.NoveltyTableAdapter;
import com.velrivex.youyu.adapter.TaTagAdapter;
import com.velrivex.youyu.adapter.TagDetailRecycleViewAdapter;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.bean.TaTagBean;
import com.velrivex.youyu.fragment.HotTagFragment;
import com.velrivex.youyu.fragment.NewTagFragment;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 17: a tag's page (hot and new), someone's tags, follows and fans, someone's posts under a tag. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    /** Publishes a one-picture post as the account with a tag on the picture; returns its id. */
    private static String publish(String[] account, String text, String tag) throws Exception {
        // account[0] is the user id, the value later compared with getUserId. The picture JSON
        // describes one 640x480 image whose label list holds only the tag, and that label is what
        // files the post under the tag.
        String answer = PublishApi.publishFresh(account[0], "", "1", "", "1", text,
                "[{\"imageName\":\"post1.png\",\"width\":640,\"height\":480,\"labelList\":[{\"content\":\"" + tag + "\"}]}]",
                account[1], "1", "", "", "", "", "", "");
        // The answer must be a JSON object whose data object carries fresh_id; if either key is
        // missing, a JSONException fails the test here rather than at a later assertion.
        return new JSONObject(answer).getJSONObject("data").getString("fresh_id");
    }

    /**
     * Keeps adapter order, so the result can be compared with an expected sequence; a null list
     * gives an empty result, which lets size-based waits keep polling until the adapter is filled.
     */
    private static List<String> ids(List<NoveltyTableBean> posts) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; posts != null && i < posts.size(); i++) {
            ids.add(posts.get(i).getNoveltyId());
        }
        return ids;
    }

    /** The posts the tag page's tab lists. */
    private static List<String> tab(TagActivity page, Class<? extends Fragment> tab) {
        // Both tabs keep their list under the same view id, hotListView, so the fragment class
        // alone decides which tab is read. When no fragment of that class is attached yet, the
        // empty list falls through and the waits keep polling.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ids(((TagDetailRecycleViewAdapter) ((RecyclerView) f.getView().findViewById(R.id.hotListView)).getAdapter()).getItems());
            }
        }
        return new ArrayList<>();
    }

    @Test
    public void aTagFoundBySearchOpensItsPageWithTheMostLikedAndTheNewestPosts() throws Exception {
        // substring(7) keeps the end of a new phone number, making the tag unique to this run, so
        // the search row and the counts see only the two posts published here.
        String tag = "桂花糕" + Accounts.newPhone().substring(7);
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String older = publish(author, "先发的桂花糕", tag);
        String newer = publish(author, "后发的桂花糕", tag);
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // Only the older post gets a like, which is what must lift it above the newer one on the
        // hot tab.
        NoveltyManager.addPraise(me[0], older, me[1]);

        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        Ui.click(main.findViewById(R.id.findSearch));
        MainSearchActivity search = Ui.follow(MainSearchActivity.class);
        ((EditText) search.findViewById(R.id.editMessage)).setText(tag);
        ListView found = search.findViewById(R.id.lvTopic);
        // Search results arrive asynchronously, so the wait for the tag's own text comes before
        // the count row is checked; the count row must report 2 posts.
        Ui.waitUntil("the tag", () -> Ui.texts(found).contains(tag));
        assertTrue(Ui.texts(found).contains("共有2条超赞时刻"));
        tapRow(found, tag);
        TagActivity page = Ui.follow(TagActivity.class);

        // The hot tab is in view first; waiting for two ids ensures both posts are loaded before
        // their order is compared.
        Ui.waitUntil("the hot posts", () -> tab(page, HotTagFragment.class).size() == 2);
        assertEquals(tag, text(page, R.id.tagContent));
        assertEquals("共有2条超赞时刻", text(page, R.id.tagNum));
        // Hot order puts the liked older post first, while the new tab below must reverse it,
        // newest first.
        assertEquals(Arrays.asList(older, newer), tab(page, HotTagFragment.class));
        Ui.click(page.findViewById(R.id.textNew));
        Ui.waitUntil("the new posts", () -> tab(page, NewTagFragment.class).size() == 2);
        assertEquals(Arrays.asList(newer, older), tab(page, NewTagFragment.class));
    }

    @Test
    public void myFansAndFollowsAreListedAFanIsFollowedBackAndSomeonesTagsLeadToTheirPosts() throws Exception {
        // The third post's tag has a prefix added to this tag, so the author ends up with two
        // distinct tags: this one with 2 posts and the other with 1.
        String tag = "咖啡" + Accounts.newPhone().substring(7);
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String first = publish(author, "一杯拿铁", tag);
        String second = publish(author, "一杯美式", tag);
        publish(author, "一块蛋糕", "甜点" + tag);
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        String[] fan = Accounts.registerAndLogin(Accounts.newPhone());
        // me follows the author and the fan follows me; this gives me one fan now and, after the
        // follow-back below, two follows.
        NoveltyInfoDataManager.updateAttention(me[0], author[0], me[1], "1");
        NoveltyInfoDataManager.updateAttention(fan[0], me[0], fan[1], "1");
        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.meLinearLayout));

        // my fans: the fan, whom I follow back from the list
        Ui.click(main.findViewById(R.id.llFans));
        TaTagMessageActivity fans = Ui.follow(TaTagMessageActivity.class);
        ListView fanList = fans.findViewById(R.id.lisViewTagAF);
        AttentionUserAdapter fanRows = (AttentionUserAdapter) fanList.getAdapter();
        Ui.waitUntil("my fans", () -> fanRows.getUsers() != null && fanRows.getUsers().size() == 1);
        PersonAttentionBean him = fanRows.getUsers().get(0);
        assertEquals(fan[0], him.getUserId());
        assertEquals(2, him.getRelation());
        Ui.click(fanList.getChildAt(0).findViewById(R.id.imageTipI));
        Ui.waitUntil("the follow back", () -> him.getRelation() == 3);

        // my follows: the author and the fan; the author's row leads to their home, and their tags
        Ui.click(main.findViewById(R.id.llFollow));
        TaTagMessageActivity follows = Ui.follow(TaTagMessageActivity.class);
        ListView followList = follows.findViewById(R.id.lisViewTagAF);
        AttentionUserAdapter followRows = (AttentionUserAdapter) followList.getAdapter();
        // Two follows are expected: the author and the fan followed back above. Their order isn't
        // asserted, so containsAll checks membership and the author's index is looked up.
        Ui.waitUntil("my follows", () -> followRows.getUsers() != null && followRows.getUsers().size() == 2);
        List<String> followed = new ArrayList<>();
        for (PersonAttentionBean user : followRows.getUsers()) {
            followed.add(user.getUserId());
        }
        assertTrue(followed.containsAll(Arrays.asList(author[0], fan[0])));
        int row = followed.indexOf(author[0]);
        // The same index serves as child index and position, which lines up only because both rows
        // are laid out from the top of the list.
        followList.performItemClick(followList.getChildAt(row), row, row);
        UserHomeActivity home = Ui.follow(UserHomeActivity.class);
        // The sign row becomes visible only once the author's home has loaded, so it is waited for
        // before the tap.
        Ui.waitUntil("the author's home", () -> home.findViewById(R.id.llSign).isShown());
        Ui.click(home.findViewById(R.id.llSign));
        TaTagMessageActivity tags = Ui.follow(TaTagMessageActivity.class);
        ListView tagList = tags.findViewById(R.id.lisViewTagAF);
        TaTagAdapter tagRows = (TaTagAdapter) tagList.getAdapter();
        Ui.waitUntil("the author's tags", () -> tagRows.getItems() != null && tagRows.getItems().size() == 2);
        List<String> shown = new ArrayList<>();
        for (TaTagBean t : tagRows.getItems()) {
            shown.add(t.getContent() + " " + t.getFreshCount());
        }
        // Each row is read as tag content plus post count: the prefixed tag with 1 post comes
        // first, then this tag with 2.
        assertEquals(Arrays.asList("甜点" + tag + " 1", tag + " 2"), shown);

        // one tag: the author's posts under it, newest first
        tapRow(tagList, tag);
        TagDetailMessageActivity detail = Ui.follow(TagDetailMessageActivity.class);
        assertEquals(tag, text(detail, R.id.tagContent));
        // The detail screen words its count differently from the tag page, so the expected text
        // here differs from the search and tag-page checks.
        assertEquals("2条超赞时刻", text(detail, R.id.tagNum));
        NoveltyTableAdapter grid = (NoveltyTableAdapter) ((GridView) detail.findViewById(R.id.showOneImageFresh)).getAdapter();
        Ui.waitUntil("the posts", () -> grid.getItems() != null && grid.getItems().size() == 2);
        // The author's posts under the tag come newest first: second before first.
        assertEquals(Arrays.asList(second, first), ids(grid.getItems()));
    }

    @Test
    public void someoneWithoutTagsFollowsOrFansIsShownSo() throws Exception {
        // other has no tags, follows or fans. A separate account is signed in through the main
        // screen and finished, so the lists open as another user's view of other.
        String[] other = Accounts.registerAndLogin(Accounts.newPhone());
        main(Accounts.registerAndLogin(Accounts.newPhone())).finish();
        List<String> empty = new ArrayList<>();
        // Types 0, 1 and 2 yield the empty texts for tags, follows and fans, in the order the
        // final assertion expects.
        for (int type = 0; type < 3; type++) {
            TaTagMessageActivity list = Robolectric.buildActivity(TaTagMessageActivity.class,
                    new Intent().putExtra("type", type).putExtra("otherId", other[0])).setup().get();
            // The empty layout is shown only after the empty answer arrives, so its text is read
            // after the wait.
            Ui.waitUntil("the empty list", () -> list.findViewById(R.id.layout_empty).isShown());
            empty.add(text(list, R.id.tvBlackMessage));
        }
        assertEquals(Arrays.asList("ta还没有贴标签", "ta还没有关注的人", "还没有人关注ta"), empty);
    }
}
