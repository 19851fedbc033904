/*
 * Exercises the post detail screen opened from the home recommend feed through Posts.open, with
 * one account publishing and another viewing. Likes, collects and follows are checked on screen
 * first and then against the server through the data managers. It also covers repeated taps, the
 * author's and a guest's view, a post deleted while open, and the paging detail screen started
 * directly with its extras. Screens load asynchronously, so every assertion on loaded content
 * follows a Ui.waitUntil.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 8: a post's detail page (NewListFreshActivity, route /main/AwesomeMomentsActivity). */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Reads a TextView's text by id under the given view, so counters and labels are compared as
     * plain strings.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server, as the viewer (element 0), who liked the post, and keeps only their user
     * ids in the order returned, so tests can compare against a one-element list.
     */
    private static List<String> likers(String[] viewer, String post) {
        List<String> ids = new ArrayList<>();
        for (LikeBean liker : NoveltyDataManager.fetchLikers(viewer[0], post, "")) {
            ids.add(liker.getUserId());
        }
        return ids;
    }

    @Test
    public void aPostOpenedFromTheFeedIsLikedCollectedItsAuthorFollowedAndLeadsToSimilarPosts() throws Exception {
        // The author publishes before the viewer exists; Posts.open then puts the viewer's login
        // in place through signIn.
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "周末去吃的美食");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NewListFreshActivity page = Posts.open(me, post);
        View root = page.getWindow().getDecorView();
        View follow = page.findViewById(R.id.amShowAttentionState);
        // The follow button's text appears only once the author's info has loaded, hence the
        // second half of the wait.
        Ui.waitUntil("the post and its author", () -> Ui.texts(root).contains("周末去吃的美食") && !Ui.texts(follow).isEmpty());
        assertEquals("关注", Ui.texts(follow).get(0));

        Ui.click(page.findViewById(R.id.amBottomLl1));
        Ui.waitUntil("the like", () -> "1".equals(text(root, R.id.amBottomLikeNum)));
        assertTrue(Ui.texts(root).contains("1人点赞"));
        // The server's liker list holding exactly the viewer shows the like was sent for that
        // account and counted once.
        assertEquals(Collections.singletonList(me[0]), likers(me, post));

        // amBottomLl4 collects; while the post is collected, colTextView shows the count 1.
        Ui.click(page.findViewById(R.id.amBottomLl4));
        Ui.waitUntil("the collect", () -> "1".equals(text(root, R.id.colTextView)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Reading the detail back as the viewer shows the server holds the collection flag, not
        // just the screen.
        assertEquals(1, NoveltyDataManager.fetchNoveltyDetail(post, me[0], me[1]).getCollectionFlag());

        Ui.click(follow);
        Ui.waitUntil("the follow", () -> "已关注".equals(Ui.texts(follow).get(0)));
        // attentionType is read from the viewer's side of the author's info: 1 after the follow
        // here, 0 after the unfollow in the next test.
        assertEquals("1", NoveltyInfoDataManager.fetchUserInfo(me[0], author[0], me[1]).getAttentionType());

        // the similar posts below (the backend's, of the same category); a tap opens one
        RecyclerView similar = page.findViewById(R.id.freshRecyclerView);
        // More than two items are awaited because adapter position 1 is checked below against
        // element 0 of the server's similar list, so the adapter is offset by one from it.
        Ui.waitUntil("the similar posts", () -> similar.getAdapter().getItemCount() > 2);
        // A view holder exists only for laid-out rows, so the row is scrolled into view and its
        // holder awaited before the tap.
        similar.scrollToPosition(1);
        Ui.waitUntil("the first similar post", () -> similar.findViewHolderForAdapterPosition(1) != null);
        Ui.click(similar.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivTopic));
        // Ui.started returns the intent of the activity the tap started without building it, so
        // only its freshId is compared.
        String opened = Ui.started(NewListFreshActivity.class).getStringExtra("freshId");
        assertEquals(NoveltyDataManager.fetchSimilarNovelties(post, me[0], me[1]).get(0).getNoveltyId(), opened);
    }

    @Test
    public void aLikeStaysWhileCollectAndFollowGoBackTheAuthorSeesReadsAndAGuestIsAskedToLogIn() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "来回切换的一条");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NewListFreshActivity page = Posts.open(me, post);
        View root = page.getWindow().getDecorView();
        View follow = page.findViewById(R.id.amShowAttentionState);
        // Only the follow button is awaited; the like and collect buttons are tapped as soon as
        // the author has loaded.
        Ui.waitUntil("the author", () -> !Ui.texts(follow).isEmpty());

        // a second tap on the heart takes no like back
        Ui.click(page.findViewById(R.id.amBottomLl1));
        Ui.waitUntil("the like", () -> "1".equals(text(root, R.id.amBottomLikeNum)));
        Ui.click(page.findViewById(R.id.amBottomLl1));
        Ui.waitUntil("a settled page", () -> false, 300);
        // The count is read after the pause, so a second like or an unlike sent by the second tap
        // would show here and in the server list.
        assertEquals("1", text(root, R.id.amBottomLikeNum));
        assertEquals(Collections.singletonList(me[0]), likers(me, post));

        // a second collect tap takes the post out of the collection again
        Ui.click(page.findViewById(R.id.amBottomLl4));
        Ui.waitUntil("the collect", () -> "1".equals(text(root, R.id.colTextView)));
        Ui.click(page.findViewById(R.id.amBottomLl4));
        // colTextView shows a count while the post is collected and the plain label 收藏 once it is
        // not.
        Ui.waitUntil("the uncollect", () -> "收藏".equals(text(root, R.id.colTextView)));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NoveltyDataManager.fetchNoveltyDetail(post, me[0], me[1]).getCollectionFlag());

        // an unfollow asks first; "取消" keeps the follow
        Ui.click(follow);
        Ui.waitUntil("the follow", () -> "已关注".equals(Ui.texts(follow).get(0)));
        Ui.click(follow);
        // tapDialog finds the button by its shown text in the newest dialog.
        Posts.tapDialog("取消");
        // Cancelling changes nothing, so the label is read at once without a wait.
        assertEquals("已关注", Ui.texts(follow).get(0));
        Ui.click(follow);
        Posts.tapDialog("确定");
        Ui.waitUntil("the unfollow", () -> "关注".equals(Ui.texts(follow).get(0)));
        assertEquals("0", NoveltyInfoDataManager.fetchUserInfo(me[0], author[0], me[1]).getAttentionType());

        // the author: no follow button, the reads instead
        NewListFreshActivity own = Posts.open(author, post);
        Ui.waitUntil("the reads, no follow button", () -> Ui.texts(own.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("次阅读"))
                && own.findViewById(R.id.amShowAttentionState).getVisibility() == View.GONE);

        // a guest's like opens the login screen
        NewListFreshActivity guest = Posts.open(null, post);
        Ui.waitUntil("the post", () -> Ui.texts(guest.getWindow().getDecorView()).contains("来回切换的一条"));
        Ui.click(guest.findViewById(R.id.amBottomLl1));
        // The returned intent is not used; the call is what ties the guest's like to the login
        // screen being started.
        Ui.started(LoginWechatActivity.class);
    }

    @Test
    public void aPostDeletedMeanwhileSaysSoOnRefreshAndCloses() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "马上被删的一条");
        NewListFreshActivity page = Posts.open(Accounts.registerAndLogin(Accounts.newPhone()), post);
        Ui.waitUntil("the post", () -> Ui.texts(page.getWindow().getDecorView()).contains("马上被删的一条"));
        // The post is deleted on the server while the page stays open, so the page can learn of it
        // only on the pull below.
        assertEquals("0", NoveltyDataManager.deleteNovelty(author[0], author[1], post));

        Ui.pull(page.findViewById(R.id.amSwipeRefresh));
        // The flDelete notice must be shown before the page finishes itself.
        Ui.waitUntil("the notice", () -> page.findViewById(R.id.flDelete).isShown());
        Ui.waitUntil("the page to close", page::isFinishing);
    }

    /** Nothing in the app starts this pager yet; it is started with the extras it reads. */
    @Test
    public void theDetailPagerShowsThePostsItIsGivenAndLikesOne() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String first = Posts.publish(author, "翻页的第一条");
        String second = Posts.publish(author, "翻页的第二条");
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // Posts.signIn only stores the login; no feed is opened, since the pager is built
        // directly.
        Posts.signIn(me);
        // current picks the starting page (1, the second id), which is checked right after the
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreshInfoDetailActivity.class)
                .putExtra("type", 2).putExtra("current", 1)
                .putStringArrayListExtra("freshIds", new ArrayList<>(Arrays.asList(first, second)));
        ViewPager pager = Robolectric.buildActivity(FreshInfoDetailActivity.class, intent).setup().get().findViewById(R.id.freshViewPager);
        // A ViewPager keeps neighbouring pages created, so both posts' texts are found under it.
        Ui.waitUntil("both posts", () -> Ui.texts(pager).containsAll(Arrays.asList("翻页的第一条", "翻页的第二条")));
        assertEquals(1, pager.getCurrentItem());

        // ViewPager's child order does not follow page positions, so the child holding the second
        // post's text is searched for; child 0 is only the starting guess.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Ui.texts(pager.getChildAt(i)).contains("翻页的第二条")) {
                page = pager.getChildAt(i);
            }
        }
        Ui.click(page.findViewById(R.id.amBottomLl1));
        // page is reassigned in the loop, so the lambda below captures this unchanging copy
        // instead.
        View shown = page;
        Ui.waitUntil("the like", () -> Ui.texts(shown).contains("1人点赞"));
        // The like counted on the server belongs to the second post, the one on the page that was
        // tapped.
        assertEquals(Collections.singletonList(me[0]), likers(me, second));
    }
}
