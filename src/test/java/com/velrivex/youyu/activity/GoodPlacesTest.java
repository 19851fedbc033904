/*
 * Drives the good-places screens under Robolectric: the list reached from the Find tab with its
 * type, sort and district filters, the search screen, a place's page with its collect and go
 * buttons, and a place freshly uploaded by a new account. The static helpers read the screens
 * back: withText finds a label in a view tree, places reads the titles the list adapter holds, and
 * pick opens a filter tab and taps a panel row once rowOf can find it. Each test builds its own
 * screens, and the third restores the static base url it swaps so later requests reach the server
 * again.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.bean.GoToDetailBean;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 19: the good places list with its filters, place search, and a place's page. */
@RunWith(RobolectricTestRunner.class)
public class GoodPlacesTest {
    /**
     * The application the tests build intents against and send the login broadcast through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The TextView showing that text under the view, or null. */
    private static TextView withText(View view, String text) {
        // Depth-first and pre-order: the view itself is checked before its children, so the first
        // match met wins, and contentEquals compares against any CharSequence the TextView holds,
        // styled or plain.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so the
        // casts in the body only ever run on a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when neither this view nor any descendant shows the text; callers wait for a
        // non-null result before using it.
        return null;
    }

    /** The names of the places the list holds, in order. */
    private static List<String> places(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a GoToDetailBean or the cast throws; reading the adapter
            // rather than the child views also lists rows scrolled off screen.
            names.add(((GoToDetailBean) list.getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    /** Opens the filter tab and picks the row with that text in the panel's list (left or right). */
    private static void pick(GoodGoDetailActivity screen, int tab, int listId, String row) {
        // A tab of 0 skips the click, for a panel that is already open.
        if (tab != 0) {
            Ui.click(screen.findViewById(tab));
        }
        ListView panel = screen.findViewById(listId);
        // The rows load after the tab opens, so the wait comes first; rowOf is then run again
        // because the lambda's result is not kept.
        Ui.waitUntil("the row " + row, () -> rowOf(panel, row) >= 0);
        int pos = rowOf(panel, row);
        // The position doubles as the item id, and no row view is passed.
        panel.performItemClick(null, pos, pos);
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the item's string form, so the panel's items must print as the row text;
            // -1 when no row matches.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theFindTabsAllPlacesTileListsThePlacesToFilterSortAndOpen() {
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        // The channels load after the tab switch; the tile is the parent of the label carrying the
        // good-places title.
        Ui.waitUntil("the channels", () -> withText(main.getWindow().getDecorView(), "好去处") != null);
        View tile = (View) withText(main.getWindow().getDecorView(), "好去处").getParent();
        Ui.click(tile.findViewById(R.id.gotoItemView));
        GoodGoDetailActivity places = Ui.follow(GoodGoDetailActivity.class);
        ListView list = places.findViewById(R.id.detailMainList);
        Ui.waitUntil("the places", () -> list.getChildCount() > 0);
        // The unfiltered list holds these four places in this order.
        assertEquals(Arrays.asList("东钱湖", "老外滩", "缸鸭狗(城隍庙店)", "天一阁"), places(list));
        // Trace of the filters: type 景点 keeps two of the four, cost from high to low swaps them,
        // and district 鄞州区 leaves only 东钱湖, whose id the tap below must pass on as 202.
        pick(places, R.id.sortLl2, R.id.detailLeftListView, "景点");
        Ui.waitUntil("the sights", () -> places(list).equals(Arrays.asList("东钱湖", "天一阁")));
        pick(places, R.id.sortLl3, R.id.detailRightListView, "人均(从高到低)");
        Ui.waitUntil("the sights by cost", () -> places(list).equals(Arrays.asList("天一阁", "东钱湖")));
        pick(places, R.id.sortLl1, R.id.detailRightListView, "鄞州区");
        Ui.waitUntil("the sights of 鄞州区", () -> places(list).equals(Arrays.asList("东钱湖")));
        // The picked district also shows as the filter's label.
        assertEquals("鄞州区", ((TextView) places.findViewById(R.id.detailAddress)).getText().toString());
        Ui.click(list.getChildAt(0).findViewById(R.id.rlGood));
        assertEquals("202", Ui.started(TrackInfoActivity.class).getStringExtra("printfootId"));
        // With the district still set, type 古迹 matches nothing, so the list empties and the
        // no-data view shows while the type label keeps the choice.
        pick(places, R.id.sortLl2, R.id.detailRightListView, "古迹");
        Ui.waitUntil("no old sight in 鄞州区", () -> places(list).isEmpty());
        assertEquals(View.VISIBLE, places.findViewById(R.id.noDataRl).getVisibility());
        assertEquals("古迹", ((TextView) places.findViewById(R.id.detailType)).getText().toString());

        // Search opens from the options menu of the list screen.
        shadowOf(places).clickMenuItem(R.id.search);
        SearchTrackActivity search = Ui.follow(SearchTrackActivity.class);
        RecyclerView found = search.findViewById(R.id.rvSearchPlace);
        ((EditText) search.findViewById(R.id.editMessage)).setText("天一");
        // Typing 天一 narrows the results; the second check makes sure the full list has really been
        // replaced.
        Ui.waitUntil("天一阁 found", () -> Ui.texts(found).contains("天一阁") && !Ui.texts(found).contains("东钱湖"));
        Ui.click(found.getChildAt(0).findViewById(R.id.rlView));
        TrackInfoActivity place = Ui.follow(TrackInfoActivity.class);
        // The page loads the place after it opens, so the name is waited for; the rvTrack texts
        // then hold its address, phone and post lines.
        Ui.waitUntil("the place", () -> "天一阁".contentEquals(((TextView) place.findViewById(R.id.tvTrackName)).getText()));
        List<String> shown = Ui.texts(place.findViewById(R.id.rvTrack));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("海曙区天一街10号", "0574-87000004", "书香满园", "天一阁里的书香时光#周末去哪儿#")));
    }

    @Test
    public void aGuestsCollectWaitsForTheLoginThenThePlaceIsUncollectedAndVisited() throws Exception {
        // Place 204 opens with no account logged in.
        TrackInfoActivity place = Robolectric.buildActivity(TrackInfoActivity.class,
                new Intent(app, TrackInfoActivity.class).putExtra("printfootId", "204")).setup().get();
        TextView count = place.findViewById(R.id.tvLoveNum);
        Ui.waitUntil("the place", () -> "天一阁".contentEquals(((TextView) place.findViewById(R.id.tvTrackName)).getText()));
        String before = count.getText().toString();
        // A guest's tap on collect starts the login screen and leaves the count unchanged.
        Ui.click(place.findViewById(R.id.llLove));
        Ui.started(LoginWechatActivity.class);
        assertEquals(before, count.getText().toString());

        Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        // After the login, this broadcast makes the waiting page finish the collect, raising the
        // count by one; a second tap brings it back to the old count.
        app.sendBroadcast(new Intent("login_To_Main"));
        Ui.waitUntil("collected after the login", () -> Integer.toString(Integer.parseInt(before) + 1).contentEquals(count.getText()));
        Ui.click(place.findViewById(R.id.llLove));
        Ui.waitUntil("uncollected", () -> before.contentEquals(count.getText()));

        // The go button hands the place's id, name, address and coordinates to the publish screen,
        // marked as a place the user picked; coordinates compare within 1e-6.
        Ui.click(place.findViewById(R.id.llGo));
        Intent go = Ui.started(ShowImagesActivity.class);
        assertEquals("204", go.getStringExtra("track_id"));
        assertEquals("天一阁", go.getStringExtra("place_user_selected"));
        assertEquals("海曙区天一街10号", go.getStringExtra("place_user_upload"));
        assertEquals(29.8711, go.getDoubleExtra("place_user_selected_latitude", 0), 1e-6);
        assertEquals(121.5397, go.getDoubleExtra("place_user_selected_longitude", 0), 1e-6);
        assertTrue(go.getBooleanExtra("is_user_selected_place", false));
    }

    @Test
    public void aPlaceWithoutPicturesIsFoundCollectedAfterAFailedTryAndUncollected() throws Exception {
        String[] me = Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        // The tail of a fresh phone number, from index 7 on, keeps the name apart from earlier
        // places, and the search below expects exactly one row for it.
        String name = "新去处" + Accounts.newPhone().substring(7);
        // The returned id is what the search result must hand on to the place's page.
        String id = PublishDataManager.uploadPlace(me[0], me[1], "121.55", "29.87", name, "海曙区新街1号", "1", "11", "0", "");
        SearchTrackActivity search = Robolectric.buildActivity(SearchTrackActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.rvSearchPlace);
        // typing during the first load starts no search
        Ui.waitUntil("the first load", () -> search.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ((EditText) search.findViewById(R.id.editMessage)).setText(name);
        Ui.waitUntil("the place found", () -> Ui.texts(found).contains(name) && found.getChildCount() == 1);
        Ui.click(found.getChildAt(0).findViewById(R.id.rlView));
        assertEquals(id, Ui.started(TrackInfoActivity.class).getStringExtra("printfootId"));

        // A second place page is built straight from that id rather than followed from the tap.
        TrackInfoActivity place = Robolectric.buildActivity(TrackInfoActivity.class,
                new Intent(app, TrackInfoActivity.class).putExtra("printfootId", id)).setup().get();
        TextView count = place.findViewById(R.id.tvLoveNum);
        Ui.waitUntil("the place", () -> name.contentEquals(((TextView) place.findViewById(R.id.tvTrackName)).getText()));
        String before = count.getText().toString();
        // the server can't be reached: nothing is collected, and the next tap tries again
        String base = FabulousUrls.httpBaseUrl;
        // Port 1 on the loopback address refuses connections; the static base url is put back in
        // finally so no later request or test is left pointing at it.
        FabulousUrls.httpBaseUrl = "http://127.0.0.1:1";
        try {
            Ui.click(place.findViewById(R.id.llLove));
            // The condition never holds, so this only lets 1500 pass while the failed collect
            // settles.
            Ui.waitUntil("the failed collect", () -> false, 1500);
        } finally {
            FabulousUrls.httpBaseUrl = base;
        }
        // The failed request leaves the count as it was; the next tap sends the collect again and
        // raises it by one.
        assertEquals(before, count.getText().toString());
        Ui.click(place.findViewById(R.id.llLove));
        Ui.waitUntil("collected", () -> Integer.toString(Integer.parseInt(before) + 1).contentEquals(count.getText()));
        Ui.click(place.findViewById(R.id.llLove));
        Ui.waitUntil("uncollected", () -> before.contentEquals(count.getText()));
    }
}
