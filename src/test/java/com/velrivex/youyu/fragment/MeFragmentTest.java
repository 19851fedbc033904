/*
 * Drives the main screen under Robolectric, switches it to the Me tab and checks the header and
 * the screen each entry starts, for a freshly registered user, a guest and a fixed account that
 * holds a master title. Every test goes through meTab, which stores the login before the activity
 * is built so that the tab finds it at setup. The name, counts and points fill in after the tab
 * appears, so tests poll with Ui.waitUntil instead of asserting at once. clickStarts links an
 * entry to the Intent it fires, and the tests then read that Intent's extras, such as URLs built
 * from the user id and an MD5 of the token.
 */
package com.velrivex.youyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.FindNewFriendActivity;
import com.velrivex.youyu.activity.MasterCertifiedActivity;
import com.velrivex.youyu.activity.MyCollectActivity;
import com.velrivex.youyu.activity.ShowWebViewActivity;
import com.velrivex.youyu.activity.TaTagMessageActivity;
import com.velrivex.youyu.activity.TopicMyActivity;
import com.velrivex.youyu.activity.UserHomeActivity;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.setinfo.Activity.AboutActivity;
import com.velrivex.youyu.app.setinfo.Activity.HelpAndFeedbackActivity;
import com.velrivex.youyu.app.setinfo.Activity.MyFavouriteActivity;
import com.velrivex.youyu.app.setinfo.Activity.SettingActivity;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;
import com.velrivex.youyu.wallet.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the Me tab's profile header, points, login prompt and menu entries. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * One Application is shared by the whole class; the broadcasts in
     * changesMadeElsewhereReachTheHeader are sent through it, and the tab reacts to them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen as a launch leaves it (with the stored login, if any), on the Me tab. */
    private MeFragment meTab(String[] account) {
        // The login must be stored before buildActivity, because setup() runs create, start and
        // resume in a single step. A null account stores nothing, and the guest test depends on
        // that.
        if (account != null) {
            Accounts.use(account);
        }
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup().get();
        // Clicking the bottom bar's Me entry brings the tab up, and meFragment is read only after
        // that click.
        Ui.click(main.findViewById(R.id.meLinearLayout));
        return main.meFragment;
    }

    private static View view(MeFragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    private static String text(MeFragment tab, int id) {
        // Casts to TextView, so an id that names any other kind of view throws ClassCastException
        // here.
        return ((TextView) view(tab, id)).getText().toString();
    }

    private static Intent clickStarts(MeFragment tab, int id, Class<? extends Activity> screen) {
        // Checking visibility before the click makes a hidden entry fail at this point, rather
        // than later as a screen that never started.
        assertTrue(view(tab, id).isShown());
        Ui.click(view(tab, id));
        // The returned Intent carries the extras that the tests go on to check.
        return Ui.started(screen);
    }

    @Test
    public void theHeaderShowsTheUserWithCountsAndPointsFromTheBackend() throws Exception {
        String phone = Accounts.newPhone();
        // Each account is an {id, token} pair: index 0 is used below as the user id and index 1 as
        // the token.
        String[] me = Accounts.registerAndLogin(phone);
        String[] fan = Accounts.registerAndLogin(Accounts.newPhone());
        String[] other = Accounts.registerAndLogin(Accounts.newPhone());
        NoveltyInfoDataManager.updateAttention(fan[0], me[0], fan[1], "1");
        NoveltyInfoDataManager.updateAttention(me[0], fan[0], me[1], "1");
        NoveltyInfoDataManager.updateAttention(me[0], other[0], me[1], "1");

        MeFragment tab = meTab(me);
        // The default nickname is the fixed prefix plus the last four digits of the phone; a phone
        // ending in 4321 yields the prefix followed by 4321.
        String name = "有鱼" + phone.substring(phone.length() - 4);
        // The name and the points arrive separately, so the wait holds until both are shown before
        // the counts are read.
        Ui.waitUntil("the header", () -> name.equals(text(tab, R.id.show_user_name)) && "5".equals(text(tab, R.id.tvIntegralNumber)));
        assertEquals("2", text(tab, R.id.tvFollowNum));
        assertEquals("1", text(tab, R.id.tvFansNum));
        assertEquals(View.VISIBLE, view(tab, R.id.miv_headView).getVisibility());
        assertEquals(View.INVISIBLE, view(tab, R.id.noLoginImage).getVisibility());
        Intent apply = clickStarts(tab, R.id.tvApplyToMaster, MasterCertifiedActivity.class);
        // A user who is not a master gets h5HomeUrl, with the id as contentA, the MD5 of the token
        // as contentB, and masterType 0. The master test below expects strategyUrl and masterType
        // 1 instead.
        assertEquals(AppUrls.h5HomeUrl + "?contentA=" + me[0] + "&contentB=" + Md5Utils.md5(me[1]), apply.getStringExtra("url"));
        assertEquals(0, apply.getIntExtra("masterType", -1));
    }

    @Test
    public void changesMadeElsewhereReachTheHeader() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        MeFragment tab = meTab(me);
        // Waits until the header has left its guest state and shows 0 follows, so the broadcasts
        // below change a loaded header.
        Ui.waitUntil("the header", () -> "0".equals(text(tab, R.id.tvFollowNum)) && !"登录/注册".equals(text(tab, R.id.show_user_name)));

        // a follow and an unfollow made on other screens
        app.sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", 1));
        // The follows extra is a delta: +1 moves the count from 0 to 1, and -1 takes it back to 0.
        Ui.waitUntil("one more follow", () -> "1".equals(text(tab, R.id.tvFollowNum)));
        app.sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", -1));
        Ui.waitUntil("one follow less", () -> "0".equals(text(tab, R.id.tvFollowNum)));

        // the nickname changed on the profile screen
        UserInfoTableBean info = UserInfoRepository.getInstance().loadUserInfo(me[0]);
        // The whole stored record is sent back as JSON with only the name changed, together with a
        // type extra of 2.
        info.setUserName("改过的名字");
        app.sendBroadcast(new Intent("UPDATE_USER_INFO").putExtra("USER_INFO", JsonUtil.toJson(info)).putExtra("type", 2));
        Ui.waitUntil("the new name", () -> "改过的名字".equals(text(tab, R.id.show_user_name)));
    }

    @Test
    public void aGuestIsAskedToLogInWhereAnAccountIsNeeded() {
        // With no account stored, the tab opens in its guest state, with the guest caption, the
        // no-login image and zero counts.
        MeFragment tab = meTab(null);
        assertEquals("登录/注册", text(tab, R.id.show_user_name));
        assertEquals(View.VISIBLE, view(tab, R.id.noLoginImage).getVisibility());
        assertEquals("0", text(tab, R.id.tvFansNum));
        // For a guest, the header, fans, collect and setting entries all open the WeChat login
        // screen instead of their own screens.
        for (int id : new int[]{R.id.rl_my_head_and_nickname, R.id.llFans, R.id.rl_item_my_collect, R.id.rl_item_setting}) {
            clickStarts(tab, id, LoginWechatActivity.class);
        }
        Intent help = clickStarts(tab, R.id.rl_item_help_and_admit, HelpAndFeedbackActivity.class);
        // Help stays open to a guest and is told isLogin false; the default of true makes a
        // missing extra fail the assert.
        assertFalse(help.getBooleanExtra("isLogin", true));
        clickStarts(tab, R.id.rl_item_to_about, AboutActivity.class);
    }

    @Test
    public void everyEntryOfALoggedInMasterOpensItsScreen() throws Exception {
        // A fixed, existing account whose nickname and master title the assertions below expect.
        String[] me = Accounts.login("13800000001");
        MeFragment tab = meTab(me);
        Ui.waitUntil("the header", () -> "甬城吃货".equals(text(tab, R.id.show_user_name)));
        assertEquals("美食达人", text(tab, R.id.tvLoginMaster));
        // The MD5 of the token goes into both shop URLs, while the favourites bundle carries the
        // raw token.
        String token = Md5Utils.md5(me[1]);

        assertEquals(me[0], clickStarts(tab, R.id.rl_my_head_and_nickname, UserHomeActivity.class).getStringExtra("otherId"));
        Intent master = clickStarts(tab, R.id.rlLoginMaster, MasterCertifiedActivity.class);
        assertEquals(AppUrls.strategyUrl, master.getStringExtra("url"));
        assertEquals(1, master.getIntExtra("masterType", -1));
        // The points mall URL begins its query with "?", but fuliShopUrl is extended with "&", so
        // it must already hold a query.
        assertEquals(AppUrls.integralMallUrl + "?userId=" + me[0] + "&token=" + token,
                clickStarts(tab, R.id.rl_item_my_integral, ShowWebViewActivity.class).getStringExtra("url"));
        assertEquals(AppUrls.fuliShopUrl + "&userId=" + me[0] + "&token=" + token,
                clickStarts(tab, R.id.rl_item_integral_mall, ShowWebViewActivity.class).getStringExtra("url"));
        // The follow and fans entries open the same screen, told apart only by type: 1 for follows
        // and 2 for fans.
        assertEquals(1, clickStarts(tab, R.id.llFollow, TaTagMessageActivity.class).getIntExtra("type", -1));
        assertEquals(2, clickStarts(tab, R.id.llFans, TaTagMessageActivity.class).getIntExtra("type", -1));
        clickStarts(tab, R.id.rl_item_my_new_friend, FindNewFriendActivity.class);
        clickStarts(tab, R.id.rl_item_my_collect, MyCollectActivity.class);
        clickStarts(tab, R.id.rl_item_my_money, WalletActivity.class);
        clickStarts(tab, R.id.tv_mine_topic, TopicMyActivity.class);
        // Favourites receive a Bundle under "data" that holds the parcelable user record and the
        // unhashed token.
        Bundle favourite = clickStarts(tab, R.id.rl_item_my_favourite, MyFavouriteActivity.class).getBundleExtra("data");
        assertEquals("甬城吃货", ((UserInfoTableBean) favourite.getParcelable("userInfoTableBean")).getUserName());
        assertEquals(me[1], favourite.getString("token"));
        assertTrue(clickStarts(tab, R.id.rl_item_help_and_admit, HelpAndFeedbackActivity.class).getBooleanExtra("isLogin", false));
        // Settings receive the user id in the "data" bundle under "userID".
        assertEquals(me[0], clickStarts(tab, R.id.rl_item_setting, SettingActivity.class).getBundleExtra("data").getString("userID"));
        clickStarts(tab, R.id.rl_item_to_about, AboutActivity.class);
    }
}
