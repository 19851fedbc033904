/*
 * Drives the profile editor end to end in Robolectric. profile() puts a registered account in use
 * and walks from the main screen's Me tab through the user's home page to SetInfoActivity. The
 * tests then change each field through its own row, popup or child activity, and wait with
 * Ui.waitUntil for the new value to appear, because the saves go to the backend asynchronously.
 * The avatar steps hand a camera result and a gallery result back through the shadow activity. The
 * closing fetchUserInfo call reads the server's copy, so every change is checked as stored and not
 * only as shown.
 */
package com.velrivex.youyu.app.setinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.UserHomeActivity;
import com.velrivex.youyu.app.im.service.UserRemoteApi;
import com.velrivex.youyu.app.setinfo.Activity.SetInfoActivity;
import com.velrivex.youyu.app.setinfo.Activity.UpdateNicknameActivity;
import com.velrivex.youyu.app.setinfo.Activity.UpdateSloganActivity;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Gallery;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 27: the profile screen (avatar through Qiniu, sex, address, nickname, slogan). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The application shadow is used to grant runtime permissions and to read the broadcasts the
     * app sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The logged-in user opens their home page from the Me tab and taps its edit button. */
    private SetInfoActivity profile(String[] me) {
        // Accounts.use has to come before the activity is built, so that NavigationActivity starts
        // as this logged-in account.
        Accounts.use(me);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_my_head_and_nickname));
        UserHomeActivity home = Ui.follow(UserHomeActivity.class);
        TextView slogan = home.findViewById(R.id.showSignName);
        // The empty-slogan hint appears once the home page has loaded the owner's own header, and
        // the edit button is tapped only after that.
        Ui.waitUntil("the owner's header", () -> "还未填写你的个性签名!".equals(String.valueOf(slogan.getHint())));
        Ui.click(home.findViewById(R.id.addTip));
        return Ui.follow(SetInfoActivity.class);
    }

    /**
     * Casts to TextView, so an id that names another kind of view fails here with a
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Drags a finger up the wheel by that many rows. */
    private static void drag(View wheel, int rows) {
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // Each step moves the finger up by a fifth of the wheel's height, which treats the wheel
        // as five rows tall; for a 500px wheel and rows 2 the finger goes from y=250 to 150 and is
        // lifted at 150.
        float row = wheel.getHeight() / 5f;
        // x stays at 10 for the whole gesture, so only vertical motion is reported, and each
        // event's time advances by 1 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y - i * row, 0));
        }
        // Lifting at the last MOVE position, at time t + rows + 1, ends the gesture so the wheel
        // can settle on its row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows + 1, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    @Test
    public void theUserEditsTheirProfile() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        SetInfoActivity info = profile(me);

        // The first entry of the sex popup is picked; the server later stores this choice as "1".
        Ui.click(info.findViewById(R.id.rl_item_my_sexual));
        Ui.click(Ui.topWindow().findViewById(R.id.pop_frist));
        Ui.waitUntil("the sex", () -> "男".equals(text(info, R.id.show_sexual)));

        Ui.click(info.findViewById(R.id.rl_item_my_adress));
        View picker = Ui.topWindow();
        View provinces = picker.findViewById(R.id.province);
        // The province wheel's private "data" list is read by reflection, because dragging before
        // it fills would move an empty wheel.
        Ui.waitUntil("the provinces", () -> !((java.util.List<?>) ReflectionHelpers.getField(provinces, "data")).isEmpty());
        // Two rows down the provinces and one down the cities give the address awaited below,
        // which the screen shows with two spaces.
        drag(provinces, 2);
        drag(picker.findViewById(R.id.city), 1);
        Ui.click(picker.findViewById(R.id.box_btn_ok));
        Ui.waitUntil("the address", () -> "河北省  唐山市".equals(text(info, R.id.show_adress)));

        Ui.click(info.findViewById(R.id.rl_item_my_nickname));
        UpdateNicknameActivity nickname = Ui.follow(UpdateNicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.et_update_nickname)).setText("新的名字");
        // Save is an options-menu item, so it is clicked through the activity shadow rather than
        // through a view.
        shadowOf(nickname).clickMenuItem(R.id.save);
        Ui.waitUntil("the nickname", () -> "新的名字".equals(text(info, R.id.tv_show_nickname)));
        // After a successful save the nickname screen has finished itself.
        assertTrue(nickname.isFinishing());

        Ui.click(info.findViewById(R.id.rl_item_my_slogan));
        UpdateSloganActivity slogan = Ui.follow(UpdateSloganActivity.class);
        ((EditText) slogan.findViewById(R.id.et_update_slogan)).setText("hello world");
        shadowOf(slogan).clickMenuItem(R.id.save);
        Ui.waitUntil("the slogan", () -> "hello world".equals(text(info, R.id.show_slogan)));

        // a photo from the camera becomes the avatar, uploaded through Qiniu to the server
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The first entry of the avatar popup starts the camera, which the next started intent's
        // action confirms.
        Ui.click(info.findViewById(R.id.rl_my_headpic));
        Ui.click(Ui.topWindow().findViewById(R.id.pop_frist));
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera: it writes a 64x64 PNG to the EXTRA_OUTPUT uri the app
        // supplied, so the app finds a real image there.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result data is null, as with a camera that writes to EXTRA_OUTPUT, so the app has to
        // read the file it named itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // A one-element array lets the lambda below hand the parsed bean out.
        UserInfoTableBean[] changed = new UserInfoTableBean[1];
        Ui.waitUntil("the new avatar", () -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                // Only UPDATE_USER_INFO broadcasts with type 3 carry the avatar change; every poll
                // rescans all broadcasts, so the last matching one wins.
                if ("UPDATE_USER_INFO".equals(i.getAction()) && i.getIntExtra("type", 0) == 3) {
                    changed[0] = (UserInfoTableBean) JsonUtil.fromJson(i.getStringExtra("USER_INFO"), UserInfoTableBean.class);
                }
            }
            return changed[0] != null;
        });
        // Opening the small head url checks that the uploaded file is actually served; read() >= 0
        // means at least one byte came back.
        try (InputStream served = new URL(changed[0].getSmallHeadUrl()).openStream()) {
            assertTrue(served.read() >= 0);
        }

        // a file picked from the gallery that isn't a picture is refused
        Gallery gallery = Gallery.install();
        gallery.photo("Camera", "lake.jpg", 1700000100);
        // broken.jpg is overwritten with plain text, so decoding it as an image fails.
        Files.write(Paths.get(gallery.photo("Download", "broken.jpg", 1700000200)), "not a picture".getBytes());
        Ui.click(info.findViewById(R.id.rl_my_headpic));
        Ui.click(Ui.topWindow().findViewById(R.id.pop_second));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri broken = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(broken));
        // The toast is checked without waiting, so the refusal has to be raised while the result
        // is being delivered.
        assertEquals("图片已损坏", ShadowToast.getTextOfLatestToast());

        // Reads the account back from the server, so each edit above is checked as stored.
        UserInfoTableBean stored = UserRemoteApi.fetchUserInfo(me[0], me[0], me[1]);
        assertEquals("1", stored.getSex());
        // The server keeps province and address apart; they are joined here with one space, while
        // the screen shows two.
        assertEquals("河北省 唐山市", stored.getProvince() + " " + stored.getAddress());
        assertEquals("新的名字", stored.getUserName());
        assertEquals("hello world", stored.getSignMessage());
        // The server's avatar must be exactly the one the broadcast announced.
        assertEquals(changed[0].getSmallHeadUrl(), stored.getSmallHeadUrl());
    }

    @Test
    public void aNicknameMustBeFreeAndHaveNoSpacesOrBrackets() throws Exception {
        // The account registered first owns a nickname to collide with.
        String otherPhone = Accounts.newPhone();
        Accounts.registerAndLogin(otherPhone);
        SetInfoActivity info = profile(Accounts.registerAndLogin(Accounts.newPhone()));
        Ui.click(info.findViewById(R.id.rl_item_my_nickname));
        UpdateNicknameActivity nickname = Ui.follow(UpdateNicknameActivity.class);
        EditText name = nickname.findViewById(R.id.et_update_nickname);

        // The filter keeps only the text before the first forbidden character: "ab c<d" is cut at
        // the space to "ab", and the tip text appears.
        name.setText("ab c<d");
        assertEquals("ab", name.getText().toString());
        assertEquals("昵称不能包含\"<>/\"和\"空格\"", text(nickname, R.id.tv_tip_assist));
        // 24 characters are cut to the first 20.
        name.setText("123456789012345678901234");
        assertEquals("12345678901234567890", name.getText().toString());

        // Rebuilds the other account's default nickname from its phone digits at index 7 onward,
        // so the server reports the name as taken.
        name.setText("有鱼" + otherPhone.substring(7));
        shadowOf(nickname).clickMenuItem(R.id.save);
        Ui.waitUntil("the refusal", () -> "昵称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the nickname screen stays open.
        assertTrue(!nickname.isFinishing());
    }
}
