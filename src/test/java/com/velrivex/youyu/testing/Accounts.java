/*
 * Creates and logs in accounts on the test backend through the same LoginApi and UserApi calls the
 * app makes. It puts the results where the app reads them: in preferences (use, twoUsers) or in a
 * login broadcast (broadcastLogin). Every password is encrypted before it is sent, and accounts
 * come back as {userId, accessToken}.
 */
package com.velrivex.youyu.testing;

import android.content.Context;

import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.app.loginandregister.StampTimeFetcher;
import com.velrivex.youyu.app.loginandregister.api.LoginApi;
import com.velrivex.youyu.app.loginandregister.api.UserApi;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.util.AesUtil;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** New accounts on the backend stand-in, made through the app's own register and login calls. */
public final class Accounts {
    public static final String PASSWORD = "abc12345";
    private static final String DEVICE = "test-device";
    /**
     * Seeded from System.nanoTime modulo one million, so runs against a backend that kept earlier
     * accounts are unlikely to reuse a number. Each call to newPhone adds one.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        // Eight digits, padded with zeros, follow 139 to make an 11-digit number. For example,
        // 4217 gives 13900004217.
        return String.format("139%08d", SEQ.incrementAndGet());
    }

    /** The password as the app sends it: AES with the first 16 hex digits of md5(server stamp). */
    public static String encrypted(String password) {
        // The key depends on the server's stamp for DEVICE, which is fetched again on every call.
        // Only the first 16 characters of the hex MD5 are kept, giving a 16-character key.
        String key = Md5Utils.md5(Long.toString(StampTimeFetcher.getStampTime(DEVICE))).substring(0, 16);
        return AesUtil.encrypt(password, key);
    }

    /** Registers the phone with the SMS code the backend "sent", logs in; returns {userId, accessToken}. */
    public static String[] registerAndLogin(String phone) throws Exception {
        // The backend records the code it would have texted, and lastSmsCode reads it back so
        // registration can use it. register answers with a code string, and anything but "0" fails
        // the test.
        UserApi.sendVerificationCode("test", phone, "1");
        String code = Backend.server().lastSmsCode(phone);
        if (!"0".equals(UserApi.register("test", phone, encrypted(PASSWORD), code, DEVICE))) {
            throw new AssertionError("register failed for " + phone);
        }
        // Logs in straight after registering, so the caller gets an access token from a real
        // login.
        return login(phone);
    }

    /** Stores the account as the app's login does (userId, access_token, checkIsLogin); returns it. */
    public static String[] use(String[] account) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString2(app, "userId", account[0]);
        PreferenceUtils.putString2(app, "access_token", account[1]);
        PreferenceUtils.putBoolean2(app, "checkIsLogin", true);
        return account;
    }

    /**
     * Registers a new account and another (of otherPhone), and stores the first's login as the
     * app's IM login reads it (checkIsLogin, userId, acc_id); returns their ids {me, other}.
     */
    public static String[] twoUsers(String otherPhone) throws Exception {
        // Both accounts are created, but only the first one's id goes into preferences. The second
        // account's token is dropped, and only its id is returned.
        String me = registerAndLogin(newPhone())[0];
        String other = registerAndLogin(otherPhone)[0];
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean2(app, "checkIsLogin", true);
        PreferenceUtils.putString2(app, "userId", me);
        PreferenceUtils.putString2(app, "acc_id", me);
        return new String[]{me, other};
    }

    /** Tells the app of the account's login {userId, accessToken} as a login screen does (IM id the user's, no IM token). */
    public static void broadcastLogin(String[] account) {
        LoginBean bean = new LoginBean();
        bean.setUserId(account[0]);
        bean.setAccess_token(account[1]);
        bean.setAcc_id(account[0]);
        bean.setAcc_token("");
        // The bean goes out through ActivityStack.sendLoginBroadcast, the same call a login screen
        // makes, so the app's own handling stores the login.
        ActivityStack.sendLoginBroadcast(RuntimeEnvironment.getApplication(), bean);
    }

    /** Logs the account of that phone in (password PASSWORD); returns {userId, accessToken}. */
    public static String[] login(String phone) throws Exception {
        // The answer's data object carries id and access_token. A reply without a data object
        // throws JSONException.
        JSONObject data = new JSONObject(LoginApi.accountLogin("test", phone, encrypted(PASSWORD), DEVICE, "", "", DEVICE))
                .getJSONObject("data");
        return new String[]{data.getString("id"), data.getString("access_token")};
    }

    /** The server's answer code to a login of the phone with that password. */
    public static String loginCode(String phone, String password) throws Exception {
        // Unlike login, this reads only the top-level code, so a refused login can be checked
        // without a data object.
        return new JSONObject(LoginApi.accountLogin("test", phone, encrypted(password), DEVICE, "", "", DEVICE)).getString("code");
    }
}
