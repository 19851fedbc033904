/*
 * Drives the login, registration and password-reset screens under Robolectric and checks each step
 * against the test backend, starting from a guest who taps the Me header on the main screen.
 * loginScreen opens the login screen. codeScreen goes from one of that screen's links through the
 * phone input to the SMS code screen. waitForLogin polls the shared preferences until the app has
 * stored a login for the expected phone's account. Every test takes its phone from
 * Accounts.newPhone, and the tests that need an existing user create one first through
 * Accounts.registerAndLogin.
 */
package com.velrivex.youyu.app.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.loginandregister.Activity.InputPhoneNumActivity;
import com.velrivex.youyu.app.loginandregister.Activity.LoginByIdActivity;
import com.velrivex.youyu.app.loginandregister.Activity.LoginWechatActivity;
import com.velrivex.youyu.app.loginandregister.Activity.RegisterSetPswActivity;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25 and 26: log in by phone and password; register and reset the password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterTest {
    /**
     * The app keeps its login state in this application's preferences: checkIsLogin, userId,
     * access_token and tellPhoneNum are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A guest on the main screen taps the Me tab's header and gets the login screen. */
    private LoginWechatActivity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are clicked.
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        // The Me tab is clicked first, which shows the fragment whose header is looked up and
        // tapped here.
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_my_head_and_nickname));
        return Ui.follow(LoginWechatActivity.class);
    }

    /**
     * Sets the text directly, and setText fires the field's text watchers as typing would. The
     * button checks in press depend on this: the login button starts disabled and becomes enabled
     * once the fields are filled.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the button, which the screen must have enabled. */
    private static void press(Activity screen, int id) {
        // Checking first makes a screen that leaves the button off fail here, where the cause is
        // plain, and not in a later wait for a tip or a login.
        assertTrue(screen.findViewById(id).isEnabled());
        Ui.click(screen.findViewById(id));
    }

    private static void waitForTip(Activity screen, String tip) {
        TextView view = screen.findViewById(R.id.tv_tip_assist);
        // Polls because the tip appears only once the backend has answered. The view is looked up
        // once and its text is read on every poll.
        Ui.waitUntil(tip, () -> tip.equals(view.getText().toString()));
    }

    private void waitForLogin(String phone) {
        // The flag alone isn't enough: the stored userId must also be this phone's account, so the
        // wait passes only for the login under test.
        Ui.waitUntil("the login", () -> PreferenceUtils.getBoolean2(app, "checkIsLogin")
                && PreferenceUtils.getString3(app, "userId").equals(Backend.server().userIdOfPhone(phone)));
        String id = PreferenceUtils.getString3(app, "userId");
        // The saved access token must equal the session token the backend issued for that user,
        // which shows the app stored the server's answer and not just the flag.
        assertEquals(Backend.server().sessionToken(id), PreferenceUtils.getString3(app, "access_token"));
    }

    @Test
    public void aUserLogsInWithPhoneAndPasswordAndAWrongPasswordIsRefused() throws Exception {
        String phone = Accounts.newPhone();
        // The account exists with Accounts.PASSWORD before the UI login starts.
        Accounts.registerAndLogin(phone);
        LoginWechatActivity login = loginScreen();
        Ui.click(login.findViewById(R.id.btn_phone_login));
        LoginByIdActivity byId = Ui.follow(LoginByIdActivity.class);
        // With both fields empty the login button starts disabled.
        assertFalse(byId.findViewById(R.id.btn_login).isEnabled());

        type(byId, R.id.et_phone_num, phone);
        type(byId, R.id.et_input_psw, "wrong999");
        press(byId, R.id.btn_login);
        waitForTip(byId, "账号或密码不正确");
        // A refused login must leave the login flag unset.
        assertFalse(PreferenceUtils.getBoolean2(app, "checkIsLogin"));

        // Only the password is retyped; the phone field keeps the text typed above.
        type(byId, R.id.et_input_psw, Accounts.PASSWORD);
        press(byId, R.id.btn_login);
        waitForLogin(phone);
        // A login closes both the by-phone screen and the login screen beneath it.
        assertTrue(byId.isFinishing() && login.isFinishing());
        assertEquals(phone, PreferenceUtils.getString3(app, "tellPhoneNum"));
    }

    /** From the login screen's link to the SMS code screen of that flow, for the phone. */
    private RegisterSetPswActivity codeScreen(LoginWechatActivity login, int link, String phone) {
        // The link picks the flow: tv_register leads to registration and tv_forget_psw to a reset.
        // Both go through the same phone input screen and the same code screen.
        Ui.click(login.findViewById(link));
        InputPhoneNumActivity input = Ui.follow(InputPhoneNumActivity.class);
        type(input, R.id.et_phone_num, phone);
        press(input, R.id.btn_next_step);
        RegisterSetPswActivity codes = Ui.follow(RegisterSetPswActivity.class);
        // The backend records the last code it sent to each phone. Waiting here makes sure the
        // send has finished before any caller reads or types the code.
        Ui.waitUntil("the SMS code", () -> Backend.server().lastSmsCode(phone) != null);
        return codes;
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() {
        String phone = Accounts.newPhone();
        RegisterSetPswActivity codes = codeScreen(loginScreen(), R.id.tv_register, phone);
        // the password field and its show/hide icon lie whole on the screen
        for (int id : new int[]{R.id.et_psw, R.id.iv_hide_psw}) {
            View view = codes.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a view off screen, and a clipped view shows a
            // visible width below its own. The width > 0 check rules out a view laid out empty.
            assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && view.getWidth() > 0);
        }
        // The wrong code can never equal the real one: it is 000000, unless the backend sent
        // exactly that, in which case it is 111111.
        type(codes, R.id.et_validate, "000000".equals(Backend.server().lastSmsCode(phone)) ? "111111" : "000000");
        type(codes, R.id.et_psw, "lettersonly");
        press(codes, R.id.btn_next_step);
        // A letters-only password is refused with the password tip even though the code is wrong
        // too, so the password rule is checked before the code.
        waitForTip(codes, "请输入6-20位数字和字母组成的密码");

        type(codes, R.id.et_psw, Accounts.PASSWORD);
        press(codes, R.id.btn_next_step);
        // With a valid password the wrong code now shows the code tip.
        waitForTip(codes, "请输入正确的验证码");

        // The real code from the backend completes the registration and logs in as the new
        // account.
        type(codes, R.id.et_validate, Backend.server().lastSmsCode(phone));
        press(codes, R.id.btn_next_step);
        waitForLogin(phone);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndOnlyForKnownPhones() throws Exception {
        String phone = Accounts.newPhone();
        // The phone must be registered so that the register flow refuses it and the reset flow
        // accepts it.
        Accounts.registerAndLogin(phone);
        LoginWechatActivity login = loginScreen();

        // a registered phone can't register again; an unknown one can't reset
        Ui.click(login.findViewById(R.id.tv_register));
        InputPhoneNumActivity register = Ui.follow(InputPhoneNumActivity.class);
        type(register, R.id.et_phone_num, phone);
        press(register, R.id.btn_next_step);
        // This refusal comes as a dialog, not on the tip line. The wait reads every text in the
        // dialog's window until the message shows.
        Ui.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号已经注册过，请直接登陆"));
        // The dialog is dismissed before the login screen's next link is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        Ui.click(login.findViewById(R.id.tv_forget_psw));
        InputPhoneNumActivity forgot = Ui.follow(InputPhoneNumActivity.class);
        // Another phone from Accounts.newPhone, which this test never registers, is refused a
        // reset with the tip.
        type(forgot, R.id.et_phone_num, Accounts.newPhone());
        press(forgot, R.id.btn_next_step);
        waitForTip(forgot, "账户未注册");

        RegisterSetPswActivity codes = codeScreen(login, R.id.tv_forget_psw, phone);
        type(codes, R.id.et_validate, Backend.server().lastSmsCode(phone));
        // newpass77 mixes letters and digits, so the password rule accepts it.
        type(codes, R.id.et_psw, "newpass77");
        press(codes, R.id.btn_next_step);
        waitForLogin(phone);
        // After the reset, Accounts.loginCode is tried with the old password and must give "1007".
        assertEquals("1007", Accounts.loginCode(phone, Accounts.PASSWORD));
    }

    @Test
    public void weChatSignInAsksForWeChatWhereItIsNotInstalled() {
        // On the test JVM no WeChat app is present, so the WeChat button only shows the install
        // toast.
        Ui.click(loginScreen().findViewById(R.id.btn_wechat_login));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
