/*
 * Checks that the app's web screens load the url they are handed and that the page behind it
 * answers. opened takes a screen the app started, builds it from the same intent, compares the url
 * its WebView loaded with the intent's url extra, then fetches that url over HTTP and returns the
 * page title. The first test reaches three web screens from the Find and Me tabs; the second
 * checks which links the web view keeps and which it hands on as a view intent.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Job 20: the in-app web pages open the url they are given (a page the backend serves); other apps' links go to the system. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /** Follows the screen the app started; returns the title of the page its web view loaded. */
    private static String opened(Class<? extends Activity> screen) throws Exception {
        Intent intent = Ui.started(screen);
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view must load exactly the url extra, not a rewritten one.
        assertEquals(intent.getStringExtra("url"), url);
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        // The \A delimiter makes the scanner return the whole body as one token.
        String html = new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // 7 is the length of <title>, so the slice starts right after the tag; the page must hold
        // both tags, or indexOf gives -1 and substring throws.
        return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
    }

    @Test
    public void notesBannersAndTheMasterGuideOpenTheirPages() throws Exception {
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        ListView notes = main.findViewById(R.id.findListView);
        // More rows than headers means at least one note has loaded.
        Ui.waitUntil("the gathering notes", () -> notes.getAdapter() != null && notes.getAdapter().getCount() > notes.getHeaderViewsCount());
        // The adapter builds the first note's row directly, since that row may lie outside the
        // list's visible children.
        View note = notes.getAdapter().getView(notes.getHeaderViewsCount(), null, notes);   // scrolled to
        Ui.click(note.findViewById(R.id.superGoodItemView));
        assertTrue(opened(SpecialActivity.class).length() > 0);
        ViewGroup banners = main.findViewById(R.id.id_viewpager);
        // Each banner page is clicked in turn before the started web screen is checked.
        for (int i = 0; i < banners.getChildCount(); i++) {
            Ui.click(banners.getChildAt(i).findViewById(R.id.newsListImage));
        }
        assertTrue(opened(ShowWebViewActivity.class).length() > 0);

        // The fixed account is logged in and a new main screen is built so it reads that login;
        // its Me tab then shows the master header.
        Accounts.use(Accounts.login("13800000001"));
        main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        View me = main.meFragment.getView();
        Ui.waitUntil("the master's header", () -> me.findViewById(R.id.rlLoginMaster).getVisibility() == View.VISIBLE);
        Ui.click(me.findViewById(R.id.rlLoginMaster));
        assertTrue(opened(MasterCertifiedActivity.class).length() > 0);
    }

    @Test
    public void aPhoneLinkInAPageIsHandedToTheSystem() {
        Activity page = Robolectric.buildActivity(ShowWebViewActivity.class, new Intent().putExtra("url", "about:blank")).setup().get();
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link returns false, so the web view loads it itself; a tel link returns true
        // and starts a view intent with the same uri.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:057487000004"));
        Intent dial = Ui.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:057487000004", dial.getDataString());
    }
}
