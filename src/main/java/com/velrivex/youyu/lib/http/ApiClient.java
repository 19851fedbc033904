/*
 * Builds a form-encoded POST from a parameter map and runs it on the calling thread through the
 * client from HttpClientFactory. All public entry points end in post and differ only in the url
 * base: executeHttp always uses FabulousUrls.httpBaseUrl, while executeHttps prefers httpsBaseUrl
 * when it is set. deviceId, httpsBaseUrl and RequestConfig.accessToken are shared static state
 * that each call reads at the moment it runs.
 */
package com.velrivex.youyu.lib.http;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the app's backend. Every call is a POST of the params as an
 * application/x-www-form-urlencoded body (a null value goes as "") to base url + path, with the
 * headers {@code access_token} and {@code deviceId} when they are known. Returns the
 * Response (the caller reads and closes its body) or null when no answer came.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    /** Device id of this phone, sent as the deviceId header (SplashActivity sets it). */
    public static String deviceId;

    /** Base url of the https calls; null = {@link FabulousUrls#httpBaseUrl}. */
    public static String httpsBaseUrl;

    public static Response executeHttp(String tag, String path, Map<String, String> params) {
        return post(tag, FabulousUrls.httpBaseUrl + path, params);
    }

    public static Response executeHttps(String tag, String path, Map<String, String> params) {
        String base = httpsBaseUrl != null ? httpsBaseUrl : FabulousUrls.httpBaseUrl;
        return post(tag, base + path, params);
    }

    public static Response request(String tag, String path, RequestConfig params) {
        // RequestConfig is passed on as a Map, so this always takes the http base, never
        // httpsBaseUrl; its own token field is picked up later in post.
        return executeHttp(tag, path, params);
    }

    private static Response post(String tag, String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        String token = RequestConfig.accessToken;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null key is sent as an empty name as well, and entries go into the body in the
                // map's iteration order.
                String key = entry.getKey() == null ? "" : entry.getKey();
                body.add(key, entry.getValue() == null ? "" : entry.getValue());
            }
            // A non-null token on a RequestConfig replaces the global accessToken for this call
            // only. An empty override therefore sends no access_token header even when a global
            // token exists.
            if (params instanceof RequestConfig && ((RequestConfig) params).token != null) {
                token = ((RequestConfig) params).token;
            }
        }
        try {
            Request.Builder request = new Request.Builder().url(url).post(body.build());
            if (tag != null) {
                request.tag(tag);
            }
            if (token != null && token.length() > 0) {
                request.header("access_token", token);
            }
            if (deviceId != null && deviceId.length() > 0) {
                request.header("deviceId", deviceId);
            }
            // execute() blocks until the response arrives. A runtime failure other than
            // IllegalArgumentException, such as Android refusing network access on the main
            // thread, is not caught here and reaches the caller.
            return HttpClientFactory.getClient().newCall(request.build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            // The failure is only logged as a warning before null is returned, so callers must
            // null-check before reading the body.
            Log.w(TAG, tag + " " + url + ": " + e);
            return null;
        }
    }
}
