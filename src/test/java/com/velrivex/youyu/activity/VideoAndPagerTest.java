/*
 * Starts the full-screen video player and the post pager through their ARouter routes, passing the
 * extras each screen reads, and checks both under Robolectric against the test backend. play
 * builds the video route and follows the screen it starts. The pager test publishes three posts,
 * opens the pager on the middle one, and moves it with swipe. swipe sets the page, runs the main
 * looper for a second, then uses waitFor to wait for that page's post and for app code to finish.
 * shown finds the page in view by matching a child's left edge to the pager's scroll offset.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.SettleBetweenTests;
import com.velrivex.youyu.testing.ShadowSdkSandboxActivityAuthority;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.hy.CustomBigMediaPlayer;

/**
 * Job 13: the full-screen video player; swiping through the posts a feed showed. Nothing in the
 * app starts either screen yet: each is started by its route with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class VideoAndPagerTest {

    /** Plays the video full screen (Ver 0: portrait, else landscape); returns the screen. */
    private static ShowBigVideoActivity play(int ver, String video) {
        ARouter.getInstance().build("/main/ShowBigVideoActivity").withInt("Ver", ver).withString("videoUrl", video)
                .withString("imagePath", Backend.server().baseUrl() + "/files/post1.png").navigation();
        // Ui.follow returns the ShowBigVideoActivity that the navigation above started.
        return Ui.follow(ShowBigVideoActivity.class);
    }

    @Test
    public void aVideoPlaysFullScreenInItsOrientationUntilItsBackButton() {
        String video = Backend.server().baseUrl() + "/files/clip.mp4";
        ShowBigVideoActivity screen = play(0, video);
        CustomBigMediaPlayer player = screen.findViewById(R.id.customBigPlayer);
        // The player must hold exactly the url passed in the route's videoUrl extra.
        assertEquals(video, player.videoUrl);
        Ui.waitUntil("the video to play", () -> player.currentState == 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // The player's own back button finishes the whole screen.
        Ui.click(player.backButton);
        assertTrue(screen.isFinishing());

        // The same route with Ver 1 asks for landscape instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play(1, video).getRequestedOrientation());
    }

    /** The page the pager shows. */
    private static View shown(ViewPager pager) {
        // Neighbouring pages sit at other multiples of the pager's width; only the child whose
        // left equals scrollX is in view, e.g. at width 480 and scrollX 960, the child at left
        // 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Thrown when no child lines up with the scroll offset.
        throw new AssertionError("no page shown");
    }

    /**
     * Waits for the post on the page shown and for that page's loading to end (the next swipe rebinds the page, and
     * an answer still on its way for the old post would land on it).
     */
    private static void waitFor(ViewPager pager, String post) {
        Ui.waitUntil(post, () -> Ui.texts(shown(pager)).contains(post) && !SettleBetweenTests.appCodeRunning());
    }

    /** Settles the pager on that page, as a swipe ends, lets it re-centre (half a second later) and waits for the post. */
    private static void swipe(ViewPager pager, int page, String post) {
        // Passing false jumps without animation, so the page lands at its final offset at once.
        pager.setCurrentItem(page, false);
        // One second covers the half-second re-centring, so the pager is back on its middle page
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(pager, post);
    }

    @Test
    public void thePagerOpensOnTheGivenPostOfTheFeedAndSwipesBothWays() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        Posts.publish(author, "翻看的第一条");
        String second = Posts.publish(author, "翻看的第二条");
        String third = Posts.publish(author, "翻看的第三条");
        Posts.open(Accounts.registerAndLogin(Accounts.newPhone()), third);

        // freshId makes the pager open on the second post.
        ARouter.getInstance().build("/main/NoveltyListActivity").withString("freshId", second).withInt("type", 1).navigation();
        ViewPager pager = Ui.follow(NoveltyListActivity.class).findViewById(R.id.freshList);
        waitFor(pager, "翻看的第二条");

        swipe(pager, 2, "翻看的第一条");
        // After settling, the pager has re-centred on item 1, so every swipe starts from the
        // middle of three pages.
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 0, "翻看的第二条");
        assertEquals(1, pager.getCurrentItem());
        // From the first post, two swipes to page 0 pass through the second post to the third, the
        // newest.
        swipe(pager, 0, "翻看的第三条");
    }
}
