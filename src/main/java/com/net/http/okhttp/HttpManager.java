/*
 * Holds one shared OkHttpClient and a main-thread executor, and runs built requests
 * asynchronously. Callers start from the static get() or post() builders, whose build() yields a
 * RequestCall; execute() then enqueues that call's OkHttp Call and routes the outcome through the
 * Callback. validateResponse and parseResponse run on OkHttp's worker thread, while onError,
 * onResponse and onStart are posted to the main thread through delivery. The singleton is created
 * lazily by getInstance() with double-checked locking.
 */
package com.net.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.net.http.okhttp.body.RequestCall;
import com.net.http.okhttp.callback.Callback;
import com.net.http.okhttp.request.PostParamsRequest;
import com.net.http.okhttp.request.UrlParamsRequest;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Entry of the small okhttp helper library: {@code HttpManager.get().url(u).build().enqueue(cb)}.
 * Requests run on OkHttp's threads; callbacks are delivered on the main thread.
 */
public class HttpManager {

    /**
     * volatile so the unlocked read in getInstance() never sees a half-built instance.
     */
    private static volatile HttpManager instance;

    private final OkHttpClient okHttpClient;
    private final Executor delivery;

    private HttpManager() {
        okHttpClient = new OkHttpClient();
        // Bound to the main looper, so every task given to delivery runs on the UI thread,
        // whichever thread posts it.
        final Handler handler = new Handler(Looper.getMainLooper());
        delivery = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static HttpManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two clients.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /** A GET request. */
    public static UrlParamsRequest get() {
        return new UrlParamsRequest();
    }

    /** A POST form request. */
    public static PostParamsRequest post() {
        return new PostParamsRequest();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Runs tasks on the main thread. */
    public Executor getDelivery() {
        return delivery;
    }

    /** Sends the built call and hands the outcome to the callback (none: nothing is told). */
    public void execute(final RequestCall requestCall, Callback callback) {
        // A null callback falls back to Callback.DEFAULT_CALLBACK, so the steps below never test
        // for null.
        final Callback finalCallback = callback != null ? callback : Callback.DEFAULT_CALLBACK;
        // The id is read once here and handed to every callback method, so one callback can tell
        // several requests apart.
        final int id = requestCall.getRequestInfo().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived is reported as a failure with an
                    // IOException and is not parsed.
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), finalCallback, id);
                        return;
                    }
                    // validateResponse decides what counts as success; a rejected response becomes
                    // a failure that carries its HTTP code.
                    if (!finalCallback.validateResponse(response, id)) {
                        sendFailResult(call, new IOException("request failed, response's code is: " + response.code()), finalCallback, id);
                        return;
                    }
                    Object result = finalCallback.parseResponse(response, id);
                    sendSuccessResult(result, finalCallback, id);
                } catch (Exception e) {
                    sendFailResult(call, e, finalCallback, id);
                } finally {
                    // The body is closed in every branch, so parseResponse must read all it needs
                    // from the body before it returns.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final Callback callback, final int id) {
        // Posted through delivery, so the callback runs on the main thread, after this OkHttp
        // callback has returned.
        delivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onStart(id);
            }
        });
    }

    private void sendSuccessResult(final Object result, final Callback callback, final int id) {
        delivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
                callback.onStart(id);
            }
        });
    }
}
