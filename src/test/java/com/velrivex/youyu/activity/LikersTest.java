/*
 * Tests the likers screen that a post opens from its like count, and following likers from it,
 * both logged in and as a guest. likers opens the post as the given viewer, waits for the count
 * text and taps through to LikePersonActivity; rows are then found by user name. Follow state is
 * read two ways: shownImage gives the resource the follow button's drawable was built from, and
 * relation asks the backend for the attention type between two accounts.
 */
package com.velrivex.youyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.loginandregister.Activity.LoginByIdActivity;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the people who liked a post, and following them from there. */
@RunWith(RobolectricTestRunner.class)
public class LikersTest {

    /** The likers screen as the post's "N人点赞" opens it. */
    private static LikePersonActivity likers(String[] viewer, String post, String count) {
        // The guest test passes a null viewer.
        View page = Posts.open(viewer, post).getWindow().getDecorView();
        View link = page.findViewById(R.id.aswHeadShowLikeNum1);
        // count is the whole link text, such as 2人点赞 (2 people liked). The test waits for it
        // because likes load after the page.
        Ui.waitUntil("the likes", () -> Ui.texts(link).contains(count));
        Ui.click(link);
        LikePersonActivity screen = Ui.follow(LikePersonActivity.class);
        ListView list = screen.findViewById(R.id.likeList);
        Ui.waitUntil("the likers", () -> list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The follow button of the shown row with that name. */
    private static View followButton(ListView list, String name) {
        return TopicScreens.row(list, name).findViewById(R.id.attTip);
    }

    private static int shownImage(View button) {
        // Robolectric's shadow records the resource a drawable was created from, so states are
        // compared by resource id, not by pixels.
        return shadowOf(((ImageView) button.findViewById(R.id.addImageView)).getDrawable()).getCreatedFromResId();
    }

    private static String nameOf(String[] account) {
        // Passes the account as both viewer and viewed, reading the user's own profile for its
        // name.
        return NoveltyInfoDataManager.fetchUserInfo(account[0], account[0], account[1]).getUserName();
    }

    private static String relation(String[] me, String[] other) {
        // "1" means me follows other; "0" means not.
        return NoveltyInfoDataManager.fetchUserInfo(me[0], other[0], me[1]).getAttentionType();
    }

    @Test
    public void thePostsLikersAreListedAndFollowedAndUnfollowedThere() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "很多人点赞的一条");
        String[] fan = Accounts.registerAndLogin(Accounts.newPhone());
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        NoveltyManager.addPraise(fan[0], post, fan[1]);
        // Both the fan and the viewer like the post, so the list has two rows, one of them the
        // viewer's own.
        NoveltyManager.addPraise(me[0], post, me[1]);

        ListView list = likers(me, post, "2人点赞").findViewById(R.id.likeList);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Ui.texts(list).containsAll(java.util.Arrays.asList(nameOf(fan), nameOf(me))));
        // The viewer's own row hides its follow button.
        assertFalse(followButton(list, nameOf(me)).isShown());

        View follow = followButton(list, nameOf(fan));
        // navelty_add_image marks "not followed" and navelty_have_image marks "followed".
        assertEquals(R.mipmap.navelty_add_image, shownImage(follow));
        Ui.click(follow);
        Ui.waitUntil("the follow", () -> shownImage(followButton(list, nameOf(fan))) == R.mipmap.navelty_have_image);
        assertEquals("1", relation(me, fan));

        // an unfollow asks first
        Ui.click(followButton(list, nameOf(fan)));
        // An unfollow only happens after 确定 (confirm). Then both the image and the backend
        // relation go back to "not followed".
        Posts.tapDialog("确定");
        Ui.waitUntil("the unfollow", () -> shownImage(followButton(list, nameOf(fan))) == R.mipmap.navelty_add_image);
        assertEquals("0", relation(me, fan));
    }

    @Test
    public void aGuestsFollowWaitsForTheLoginAndIsThenMade() throws Exception {
        String[] author = Accounts.registerAndLogin(Accounts.newPhone());
        String post = Posts.publish(author, "游客来看的一条");
        String[] fan = Accounts.registerAndLogin(Accounts.newPhone());
        NoveltyManager.addPraise(fan[0], post, fan[1]);
        // The phone number is kept for the login form below. The account already exists before the
        // guest taps follow.
        String phone = Accounts.newPhone();
        String[] me = Accounts.registerAndLogin(phone);

        ListView list = likers(null, post, "1人点赞").findViewById(R.id.likeList);
        // A guest's follow tap leads to the login entry, and from there to the phone login form.
        Ui.click(followButton(list, nameOf(fan)));
        LoginWechatActivity entry = Ui.follow(LoginWechatActivity.class);
        Ui.click(entry.findViewById(R.id.btn_phone_login));
        LoginByIdActivity login = Ui.follow(LoginByIdActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.et_input_psw)).setText(Accounts.PASSWORD);
        Ui.click(login.findViewById(R.id.btn_login));
        // After the login, the pending follow is made without another tap.
        Ui.waitUntil("the follow after the login", () -> shownImage(followButton(list, nameOf(fan))) == R.mipmap.navelty_have_image);
        // Reads the relation with the token the backend now holds for me, the one from the form
        // login, not the token registerAndLogin returned.
        assertEquals("1", relation(new String[]{me[0], Backend.server().sessionToken(me[0])}, fan));
    }
}
