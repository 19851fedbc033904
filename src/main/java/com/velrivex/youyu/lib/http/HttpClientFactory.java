/*
 * Lazily builds one OkHttpClient with fixed timeouts and hands it out; both methods lock on the
 * class, so concurrent first calls still build only one client.
 */
package com.velrivex.youyu.lib.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app's API calls share.
 */
public class HttpClientFactory {

    private static OkHttpClient client;

    /** Makes the shared client (MainApplication calls it once per process). */
    public static synchronized void createClient() {
        // A second call keeps the first client and its connection pool.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Covers callers that run before MainApplication's call; the class lock is reentrant,
            // so this nested call does not block.
            createClient();
        }
        return client;
    }
}
