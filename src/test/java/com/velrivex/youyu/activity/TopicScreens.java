/*
 * Static helpers shared by the topic, tag and search tests. main signs an account in and builds
 * the main screen, and text reads a TextView by id. row and tapRow find, and tap, the laid-out
 * child whose texts contain a string. Only children on screen are searched, so a row scrolled away
 * or not yet bound fails with the list's visible texts in the message.
 */
package com.velrivex.youyu.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.robolectric.Robolectric;

/** What the topic, tag and search tests share: the signed-in main screen and finding shown rows. */
final class TopicScreens {
    private TopicScreens() {
    }

    /** The main screen as the splash leaves it after the account's auto-login. */
    static NavigationActivity main(String[] account) {
        // The account is selected first, so the screen built next starts signed in with it.
        Accounts.use(account);
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown row of the list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + Ui.texts(list));
    }

    /** Taps the list's row that shows the text. */
    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // The child index is passed as the position, which matches the adapter position only while
        // the list is shown from its first row; the row id is always 0.
        list.performItemClick(row, list.indexOfChild(row), 0);
    }
}
