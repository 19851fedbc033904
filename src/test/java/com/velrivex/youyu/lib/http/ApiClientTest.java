/*
 * Calls the HTTP API wrappers against a running server. Each response is a JSON envelope whose
 * code field reports the outcome: 0 for success, 2001 for a rejected token and 1008 for an unknown
 * user. An unreachable host gives -100 from the login call and 0 from the time fetch.
 * ResultCodeNotifier turns only code 2001 into a USER_LOGOUT broadcast.
 */
package com.velrivex.youyu.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.app.loginandregister.StampTimeFetcher;
import com.velrivex.youyu.app.loginandregister.api.LoginApi;
import com.velrivex.youyu.testing.Accounts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The HTTP layer against the backend stand-in: envelope, tokens, no answer, global code reaction. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static String code(String body) throws Exception {
        return new JSONObject(body).getString("code");
    }

    @Test
    public void theAccessTokenDecidesWhatTheServerDoesForAUser() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        String[] other = Accounts.registerAndLogin(Accounts.newPhone());

        assertEquals("0", code(LoginApi.accountSecondLogin("t", me[0], me[1])));
        // The same user with a wrong token gets 2001; an unknown user with a valid token gets
        // 1008.
        assertEquals("2001", code(LoginApi.accountSecondLogin("t", me[0], me[1] + "x")));
        assertEquals("1008", code(LoginApi.accountSecondLogin("t", "no-such-user", me[1])));

        // the token set for one call stays for the requests after it
        String[] follow = NoveltyInfoDataManager.updateAttention(me[0], other[0], me[1], "1");
        // Index 0 of the returned array is the code, and here index 2 is "1".
        assertEquals("0", follow[0]);
        assertEquals("1", follow[2]);
        // This call passes its own forged token and is rejected with 2001, even though the
        // previous call from the same user succeeded.
        String[] forged = NoveltyInfoDataManager.updateAttention(me[0], other[0], "forged", "0");
        assertEquals("2001", forged[0]);
    }

    @Test
    public void noAnswerFromTheServerIsReportedAsSuch() {
        String base = FabulousUrls.httpBaseUrl;
        // Nothing listens on port 1 of the loopback address, so every call fails to connect. The
        // finally block restores the static base URL so that later tests reach the server again.
        FabulousUrls.httpBaseUrl = "http://127.0.0.1:1";
        try {
            // An unreachable host makes the login call return the bare string -100 instead of a
            // JSON body, and makes the time fetch return 0.
            assertEquals("-100", LoginApi.accountSecondLogin("t", "1", "token"));
            assertEquals(0L, StampTimeFetcher.getStampTime("test-device"));
        } finally {
            FabulousUrls.httpBaseUrl = base;
        }
    }

    @Test
    public void aRejectedTokenLogsTheUserOutAndOtherCodesDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        ResultCodeNotifier.sendCode(app, "0");
        ResultCodeNotifier.sendCode(app, "5001");
        // Codes 0 and 5001 send no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        ResultCodeNotifier.sendCode(app, "2001");
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        // 2001 adds a USER_LOGOUT broadcast; the action list is passed as the message so that a
        // failure shows what was actually sent.
        assertTrue(actions.toString(), actions.contains("USER_LOGOUT"));
    }
}
