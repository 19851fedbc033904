/*
 * Helpers shared by the post tests: publishing a post through PublishApi, putting a login in place
 * or clearing it, opening a post's detail screen the way a user does, and tapping a dialog button
 * by its text. open() needs the given post to be the newest in the recommend feed, because it
 * waits for that id at the top of the feed and then taps the feed's first picture. It calls
 * signIn() before the navigation screen is built, so that screen loads with the chosen login.
 * tapDialog() searches the newest dialog depth first for a shown text.
 */
package com.velrivex.youyu.activity;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.ImagesAndVideoNewAdapter;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Posts on the backend stand-in, opened the way a user opens one (from the Home tab's recommend feed); dialog taps. */
final class Posts {
    private Posts() {
    }

    /** Publishes a one-picture post as the account; returns its id. */
    static String publish(String[] account, String text) throws Exception {
        // Every post carries one 640 by 480 picture, given as the JSON array the publish call
        // takes; account[0] and account[1] are the account values, and the other arguments are
        // fixed.
        String answer = PublishApi.publishFresh(account[0], "", "1", "", "1", text,
                "[{\"imageName\":\"post1.png\",\"width\":640,\"height\":480}]", account[1], "1", "", "", "", "", "", "");
        // The new id is read from data.fresh_id of the JSON answer; if a key is missing, org.json
        // throws JSONException and the test fails.
        return new JSONObject(answer).getJSONObject("data").getString("fresh_id");
    }

    /** The login the splash leaves after the account's auto-login (null: a guest). */
    static void signIn(String[] account) {
        // A real account is handed to Accounts.use; a guest instead gets checkIsLogin set to false
        // and the stored userId and access_token overwritten.
        if (account != null) {
            Accounts.use(account);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean2(app, "checkIsLogin", false);
        PreferenceUtils.putString2(app, "userId", "");
        PreferenceUtils.putString2(app, "access_token", "");
    }

    /** Signs the viewer in, taps the newest post (freshId) of the recommend feed and opens the screen it starts. */
    static NewListFreshActivity open(String[] viewer, String freshId) {
        // Signing in before the navigation screen is built lets it load the feed for that viewer.
        signIn(viewer);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Waiting for more than two tabs lets the home category pages be created before they are
        // searched.
        Ui.waitUntil("the category tabs", () -> tabs.getTabCount() > 2);
        Fragment recommend = null;
        // The recommend page is taken to be the child fragment whose user-visible hint is true; if
        // several report true, the last one wins.
        for (Fragment page : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                recommend = page;
            }
        }
        ImagesAndVideoNewAdapter feed = (ImagesAndVideoNewAdapter) ((RecyclerView) recommend.getView().findViewById(R.id.noveltyListView)).getAdapter();
        // The feed may still be empty or hold an older first entry, so the wait holds until its
        // first post is the one asked for.
        Ui.waitUntil("the post in the feed", () -> feed.getNoveltyList() != null && !feed.getNoveltyList().isEmpty()
                && freshId.equals(feed.getNoveltyList().get(0).getNoveltyId()));
        // findViewById returns the first amItemImageView in the page's view tree, which is why the
        // post must be first in the feed.
        Ui.click(recommend.getView().findViewById(R.id.amItemImageView));
        return Ui.follow(NewListFreshActivity.class);
    }

    /** Taps the shown text (a button or menu entry) of the dialog on top. */
    static void tapDialog(String label) {
        // ShadowDialog gives the most recently shown dialog; a missing label fails with every text
        // in that dialog listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("no " + label + " in " + Ui.texts(dialog.getWindow().getDecorView()));
        }
        Ui.click(view);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the label; buttons match because
     * they are TextViews, and contentEquals compares the CharSequence without converting it. Views
     * inside a hidden ancestor fail isShown and so never match. The first match in child order is
     * returned, or null if there is none.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
