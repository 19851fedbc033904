/*
 * Drives the my-collections screen under Robolectric, reaching it the way a user does: from the
 * navigation screen's Me tab through the my-collect row. The first test seeds collections through
 * ContentApi before the screen opens. It then checks the tab titles, the three lists, the note's
 * web page, and that an offline pull on each tab stops its spinner. The second test keeps the
 * collections screen open while a place page and a post page collect and uncollect, and checks
 * that the lists and their empty views follow without a reopen. Each test registers a new account
 * first, and the second relies on it starting with no collections.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 35: my collections in three tabs, kept in step with collecting elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {
    /**
     * Application context, used later to reach the connectivity service whose active network the
     * first test clears.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The logged-in account's collections, opened from the Me tab. */
    private MyCollectActivity collections() {
        // setup() takes the navigation screen through create, start and resume, so its views exist
        // before the clicks below.
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_item_my_collect));
        // Ui.follow hands back the MyCollectActivity the last click started as a live screen,
        // unlike Ui.started, which only yields an intent.
        return Ui.follow(MyCollectActivity.class);
    }

    @Test
    public void theThreeTabsShowTheCollectedPostPlaceAndNote() throws Exception {
        // me[0] and me[1] are the two account values that the ContentApi calls below take
        // together.
        String[] me = Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        // The three collections are written before the screen opens, so its first load already has
        // one entry for each of the three lists.
        ContentApi.addCollection(me[0], me[1], "1003", "1", "1");
        ContentApi.addCollection(me[0], me[1], "202", "2", "1");
        ContentApi.addCollection(me[0], me[1], "602", "3", "1");
        MyCollectActivity screen = collections();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("内容", tabs.getTabAt(0).getText().toString());
        assertEquals("好去处", tabs.getTabAt(1).getText().toString());
        assertEquals("文章", tabs.getTabAt(2).getText().toString());
        RecyclerView posts = screen.findViewById(R.id.rvSuperTime);
        RecyclerView places = screen.findViewById(R.id.rvCollectTrack);
        RecyclerView notes = screen.findViewById(R.id.rvSpecial);
        // Each list loads on its own, so the wait covers all three; the place list is matched by
        // text and the other two by item count.
        Ui.waitUntil("the collections", () -> posts.getAdapter().getItemCount() == 1
                && Ui.texts(places).contains("东钱湖") && notes.getAdapter().getItemCount() == 1);
        // Passing the list of texts as the message shows every text on the posts tab if the
        // expected one is missing.
        assertTrue(Ui.texts(posts).toString(), Ui.texts(posts).contains("东钱湖的日落，骑行环湖一圈刚刚好#周末去哪儿#"));
        tabs.getTabAt(2).select();
        // the place's row and the note's card span their lists
        assertEquals(places.getWidth(), places.getChildAt(0).getWidth());
        assertEquals(notes.getWidth(), notes.getChildAt(0).getWidth());
        // The note card's image opens SpecialActivity, whose WebView must have loaded a URL ending
        // in the note's page name.
        Ui.click(notes.getChildAt(0).findViewById(R.id.ivSpecial));
        SpecialActivity note = Ui.follow(SpecialActivity.class);
        assertTrue(shadowOf((WebView) note.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/dongqianhu.html"));

        // offline, a pull on any of the three tabs only says so and its spinner stops
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the active network makes the app see no connection; each tab is checked in turn
        // because each has its own refresh layout.
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            // The list order here must match the tab order: 0 posts, 1 places, 2 notes. Each
            // list's parent is the SwipeRefreshLayout that owns its spinner.
            SwipeRefreshLayout spinner = (SwipeRefreshLayout) Arrays.asList(posts, places, notes).get(tab).getParent();
            Ui.pull(spinner);
            // A spinner still turning after the pull fails with that tab's title in the message.
            assertFalse(tabs.getTabAt(tab).getText() + " still refreshing", spinner.isRefreshing());
        }
    }

    @Test
    public void collectingAPlaceOrAPostElsewhereShowsItInItsTabAndUncollectingRemovesIt() throws Exception {
        // The new account has no collections, which is what makes both empty views appear below.
        Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        MyCollectActivity screen = collections();
        RecyclerView posts = screen.findViewById(R.id.rvSuperTime);
        RecyclerView places = screen.findViewById(R.id.rvCollectTrack);
        // The empty view is a sibling of the refresh layout, not inside it: list, then its
        // SwipeRefreshLayout parent, then the container that also holds layout_empty.
        View noPlace = ((View) places.getParent().getParent()).findViewById(R.id.layout_empty);
        View noPost = ((View) posts.getParent().getParent()).findViewById(R.id.layout_empty);
        Ui.waitUntil("the empty tabs", () -> noPlace.getVisibility() == View.VISIBLE && noPost.getVisibility() == View.VISIBLE);

        // The place page is built separately while the collections screen stays created, so its
        // list has to update in place rather than on a reopen.
        TrackInfoActivity place = Robolectric.buildActivity(TrackInfoActivity.class,
                new Intent(app, TrackInfoActivity.class).putExtra("printfootId", "204")).setup().get();
        // The heart is tapped only after the place's name has loaded.
        Ui.waitUntil("the place", () -> "天一阁".contentEquals(((TextView) place.findViewById(R.id.tvTrackName)).getText()));
        // llLove toggles: this tap collects, and the same tap further down uncollects.
        Ui.click(place.findViewById(R.id.llLove));
        Ui.waitUntil("天一阁 collected", () -> Ui.texts(places).contains("天一阁"));
        assertEquals(View.GONE, noPlace.getVisibility());
        // Tapping the collected row starts the place page again with the same printfootId it was
        // collected from.
        Ui.click(places.getChildAt(0).findViewById(R.id.rlView));
        assertEquals("204", Ui.started(TrackInfoActivity.class).getStringExtra("printfootId"));
        Ui.click(place.findViewById(R.id.llLove));
        // The empty view returning and the adapter count reaching 0 together show the row was
        // removed, not just hidden.
        Ui.waitUntil("天一阁 uncollected", () -> noPlace.getVisibility() == View.VISIBLE);
        assertEquals(0, places.getAdapter().getItemCount());

        // The post page is built directly from an intent carrying freshId and type, not through
        // the feed as Posts.open does.
        NewListFreshActivity post = Robolectric.buildActivity(NewListFreshActivity.class,
                new Intent(app, NewListFreshActivity.class).putExtra("freshId", "1008").putExtra("type", 1)).setup().get();
        View collect = post.findViewById(R.id.amBottomLl4);
        // The post's text sits inside the page's RecyclerView, so all of its texts are joined into
        // one string and searched.
        Ui.waitUntil("the post", () -> Ui.texts(post.findViewById(R.id.freshRecyclerView)).toString().contains("天一阁里的书香时光"));
        Ui.click(collect);
        // The posts tab is awaited by a text shown in the collected post's row.
        Ui.waitUntil("the post collected", () -> Ui.texts(posts).contains("旅行的猫"));
        assertEquals(View.GONE, noPost.getVisibility());
        // The same bottom button uncollects on a second tap.
        Ui.click(collect);
        Ui.waitUntil("the post uncollected", () -> noPost.getVisibility() == View.VISIBLE);
        assertEquals(0, posts.getAdapter().getItemCount());
    }
}
