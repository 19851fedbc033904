/*
 * Drives the app's screens as a user would, handing each reached screen to the next helper, so a
 * test chains main, editor (which goes through picker), compose and finally publish. Each step
 * clicks a view, follows the activity that click starts and polls until the new screen has its
 * data, because lists and uploads fill in asynchronously. loggedIn runs before main so the screens
 * open as that account. publish needs the same main whose feed it reads, and the {userId, token}
 * pair from loggedIn.
 */
package com.velrivex.youyu.app.publishimage;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.NoveltyAdapter;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.app.publishimage.activity.EditImageActivity;
import com.velrivex.youyu.app.publishimage.activity.PublishActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.app.publishimage.service.SendImageService;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.robolectric.Robolectric;

/** The publish flow's first steps as a user takes them from the main screen. */
final class PublishFlow {
    private PublishFlow() {
    }

    /** The main screen on its follow feed (where the app shows a post being sent). */
    static NavigationActivity main() {
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The home tabs arrive after setup, so this wait comes before tab 0 is touched;
        // getTabAt(0) returns null while the layout has no tabs.
        Ui.waitUntil("the home tabs", () -> tabs.getTabCount() > 2);
        // The click goes to the parent of the tab's custom view, the tab's own view, where
        // TabLayout listens for taps.
        Ui.click((View) tabs.getTabAt(0).getCustomView().getParent());
        return main;
    }

    /** The publish menu's gallery, once its grid shows that many cells (the camera cell included). */
    static ShowImagesActivity picker(NavigationActivity main, int cells) {
        Ui.click(main.findViewById(R.id.ib_publish));
        Ui.click(main.findViewById(R.id.layout_image));
        ShowImagesActivity picker = Ui.follow(ShowImagesActivity.class);
        GridView grid = picker.findViewById(R.id.gridViewImage);
        // Both counts must match: the adapter count shows the photos are loaded, and the child
        // count shows the grid has laid out views that callers can click.
        Ui.waitUntil("the photos", () -> grid.getAdapter().getCount() == cells && grid.getChildCount() == cells);
        return picker;
    }

    /** The newest photo picked, then "next": the editor. */
    static EditImageActivity editor(NavigationActivity main) {
        // One photo in the gallery gives two cells, so the photo clicked below is child 1.
        ShowImagesActivity picker = picker(main, 2);
        GridView grid = picker.findViewById(R.id.gridViewImage);
        Ui.click(grid.getChildAt(1).findViewById(R.id.relativeClick));
        Ui.click(picker.findViewById(R.id.nextButton));
        return Ui.follow(EditImageActivity.class);
    }

    /** The editor's "next": the compose screen. */
    static PublishActivity compose(EditImageActivity editor) {
        Ui.click(editor.findViewById(R.id.nextButton));
        return Ui.follow(PublishActivity.class);
    }

    /** A new account, logged in as the splash leaves a login; returns {userId, token}. */
    static String[] loggedIn() throws Exception {
        return Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
    }

    /** The follow feed's posts, newest first (the one being sent included). */
    static NoveltyAdapter feed(NavigationActivity main) {
        ListView list = main.homeFragment.getView().findViewById(R.id.noveltyListViewQZ);
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter wrapped
        // around the NoveltyAdapter that holds the posts.
        return (NoveltyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps "发布": the upload runs in the background; returns the post as the server has it once the feed shows it sent. */
    static NoveltyTableBean publish(NavigationActivity main, PublishActivity compose, String[] me) {
        Ui.clickText(compose.findViewById(R.id.publishToolBar), "发布");
        // SendImageService is served only after the tap that asks for it. The feed's first post
        // then turns to send state "0" when sent, while PublishTest's failure path waits for "2".
        Ui.serve(SendImageService.class);
        NoveltyAdapter feed = feed(main);
        Ui.waitUntil("the post to be sent", () -> feed.getNovelties() != null && !feed.getNovelties().isEmpty()
                && "0".equals(feed.getNovelties().get(0).getSendState()));
        // The server's copy is fetched, not the feed row, so callers check what was actually
        // stored.
        return NoveltyDataManager.fetchNoveltyDetail(feed.getNovelties().get(0).getNoveltyId(), me[0], me[1]);
    }
}
