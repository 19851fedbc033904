/*
 * Offers a single static entry point that answers through AuthCallback; startAuth ends every call
 * at once in onAuthError with status "4000" and never calls onAuthCode.
 */
package com.velrivex.youyu.app.setinfo.auth;

import android.app.Activity;

/**
 * Alipay sign-in (authorisation) for binding an Alipay account. Stands in for the Alipay auth
 * SDK, which this app does not ship: there is no Alipay service to ask, so every request answers
 * "not authorised" with Alipay's failure status "4000" through {@link AuthCallback#onAuthError}.
 */
public class AlipayAuthHelper {

    /** Alipay's result status of a failed authorisation. */
    private static final String STATUS_FAILED = "4000";

    /**
     * Asks Alipay to authorise with the server-signed authInfo; the callback gets the auth code
     * or the failure status, on the calling thread.
     */
    public static void startAuth(Activity activity, String authInfo, AuthCallback callback) {
        // With a null callback the call does nothing and reports no error.
        if (callback != null) {
            callback.onAuthError(STATUS_FAILED);
        }
    }

    /** The outcome of an authorisation. */
    public interface AuthCallback {
        void onAuthCode(String code);

        void onAuthError(String errorMsg);
    }
}
