/*
 * Opens the Find tab of NavigationActivity against the backend's seeded content and checks what it
 * lists for the default city and after another city is chosen in CitySelectActivity. openFind()
 * waits for the gathering notes, the last part to load. notes() reads note ids from the list's
 * wrapped adapter, and banners() taps every banner and reduces each started intent to a page name
 * or a screen class. main is kept in a field because those helpers read views from it.
 */
package com.velrivex.youyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.CitySelectActivity;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 5: the Find tab shows its city's banners, channels, hot chats, reward topics and notes; choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    /**
     * Set by openFind(), so every test opens the tab before using the helpers.
     */
    private NavigationActivity main;

    /** Opens the main screen's Find tab and waits for its last part, the gathering notes. */
    private ListView openFind() {
        main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        ListView list = main.findViewById(R.id.findListView);
        // notes() returns an empty set while the adapter is still null, so this also waits for the
        // adapter to be set.
        Ui.waitUntil("the gathering notes", () -> !notes(list).isEmpty());
        return list;
    }

    /** The ids of the gathering notes the list shows. */
    private static Set<String> notes(ListView list) {
        Set<String> ids = new HashSet<>();
        // The note items live in the adapter that the HeaderViewListAdapter wraps, and their
        // cursor tokens serve as the ids.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // A null adapter ends the loop at once and yields an empty set.
        for (int i = 0; adapter != null && i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((PageQuery) adapter.getWrappedAdapter().getItem(i)).getCursorToken());
        }
        return ids;
    }

    /** Where a tap on each banner leads: the web page it opens, or the screen. */
    private Set<String> banners() {
        ViewGroup pager = main.findViewById(R.id.id_viewpager);
        Set<String> targets = new HashSet<>();
        // Only the pager's current child views are tapped, so a banner the pager has not created
        // is not counted.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Ui.click(pager.getChildAt(i).findViewById(R.id.newsListImage));
            // Every intent started by a tap is drained before the next tap, so none is counted
            // twice or under the wrong banner.
            for (Intent intent; (intent = Ui.nextStarted()) != null; ) {
                String url = intent.getStringExtra("url");
                if (intent.getComponent() != null) {
                    // With a url extra only the part after its last '/' is kept (".../waitan.html"
                    // gives "waitan.html"); otherwise the short class name, such as
                    // ".activity.TopicActivity".
                    targets.add(url != null ? url.substring(url.lastIndexOf('/') + 1) : intent.getComponent().getShortClassName());
                }
            }
        }
        return targets;
    }

    /** Where a text of the card is on screen; it must be tall enough for its line. */
    private static Rect textBox(View card, int id) {
        TextView text = card.findViewById(id);
        // A text view shorter than its laid-out text is clipped; the failure message names the
        // text.
        assertTrue(text.getText() + " is cut", text.getHeight() >= text.getLayout().getHeight());
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Window coordinates let two views of the same card be compared directly.
        return new Rect(at[0], at[1], at[0] + text.getWidth(), at[1] + text.getHeight());
    }

    @Test
    public void findShowsTheCitysBannersChannelsHotChatsRewardTopicsAndNotes() {
        ListView list = openFind();
        assertEquals("宁波", ((TextView) main.findViewById(R.id.findAddress)).getText().toString());
        List<String> shown = Ui.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "美食", "吃遍甬城", "景点", "休闲", "全部",                    // channels
                "宁波美食", "周末去哪儿", "晒晒我家宠物",                        // hot chats
                "#最美东钱湖", "#寻找宁波老味道", "￥ 800元")));               // reward topics and their bonus
        // This channel belongs to the other city and only shows up after switching to it.
        assertFalse(shown.contains("随手拍"));
        View card = ((RecyclerView) main.findViewById(R.id.rvXSTopic)).getChildAt(0);   // a topic: description clear of amount
        // The topic's description and its bonus amount must not overlap on screen.
        assertFalse(Rect.intersects(textBox(card, R.id.tvXSMessage), textBox(card, R.id.tvXSMoney)));
        assertEquals(new HashSet<>(Arrays.asList("601", "602", "603")), notes(list));
        assertEquals(new HashSet<>(Arrays.asList("waitan.html", ".activity.TopicActivity", ".activity.RewardTopicActivity")),
                banners());
    }

    @Test
    public void aCityChosenInCitySelectIsShownOnHomeAndFindWithItsContent() {
        ListView list = openFind();
        Ui.click(main.findViewById(R.id.llAddress));
        CitySelectActivity select = Ui.follow(CitySelectActivity.class);
        RecyclerView cities = select.findViewById(R.id.rvCity);
        Ui.waitUntil("the open cities", () -> Ui.texts(cities).contains("杭州"));
        List<String> names = new ArrayList<>();
        View hangzhou = null;
        // Rows without a tvCity view are skipped, so names holds only city entries, in their
        // order.
        for (int i = 0; i < cities.getChildCount(); i++) {
            TextView name = cities.getChildAt(i).findViewById(R.id.tvCity);
            if (name != null) {
                names.add(name.getText().toString());
                // Keeps the row whose name matches and leaves the earlier value for the others.
                hangzhou = "杭州".contentEquals(name.getText()) ? cities.getChildAt(i) : hangzhou;
            }
        }
        assertEquals(Arrays.asList("宁波", "杭州", "上海"), names);

        Ui.click(hangzhou.findViewById(R.id.ivCityImage));
        // Tapping the city image closes the picker at once.
        assertTrue(select.isFinishing());
        // Waits until the notes are exactly the new city's single note.
        Ui.waitUntil("杭州's notes", () -> notes(list).equals(new HashSet<>(Arrays.asList("604"))));
        assertEquals("杭州", ((TextView) main.findViewById(R.id.findAddress)).getText().toString());
        // The chosen city shows both in the Find header and in the Home address.
        assertEquals("杭州", ((TextView) main.findViewById(R.id.showAddressTv)).getText().toString());
        List<String> shown = Ui.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("杭帮菜", "西湖十景", "随手拍", "#西湖晨光")));
        assertFalse(shown.contains("吃遍甬城"));
        assertFalse(shown.contains("宁波美食"));
        // The city's id is kept in preferences.
        assertEquals("330100", PreferenceUtils.getString3(main, "select_city_id"));
        assertEquals(new HashSet<>(Arrays.asList("xihu.html")), banners());
    }
}
