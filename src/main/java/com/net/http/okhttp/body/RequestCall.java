/*
 * Turns a request description into an OkHttp Call and runs it, either asynchronously through the
 * shared manager or synchronously. getCall returns nothing useful until buildCall has run. Both
 * enqueue and execute call buildCall first, so each run rebuilds the Request and the Call.
 */
package com.net.http.okhttp.body;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.net.http.okhttp.HttpManager;
import com.net.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {


    private OkHttpRequest requestInfo;
    private Call call;
    private Request request;
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;
    private OkHttpClient client;

    public RequestCall(OkHttpRequest requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Call buildCall(Callback callback) {
        request = createRequest(callback);
        // When any timeout is positive, a client is derived from the shared one and each unset
        // timeout is filled with 10000 ms. For example, read 5000 with the others 0 gives read
        // 5000, write 10000 and connect 10000. Otherwise the shared client is used unchanged.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : 10000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000;

            client = HttpManager.getInstance().getOkHttpClient()
                    .newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(request);
        } else {
            call = HttpManager.getInstance().getOkHttpClient().newCall(request);
        }
        return call;
    }

    //由请求信息生成Request对象
    private Request createRequest(Callback callback) {
        return requestInfo.generateRequest(callback);
    }

    public void enqueue(Callback callback) {
        buildCall(callback);
        if (callback != null) {
            // onBefore sees the freshly built Request before the manager runs the call, and it is
            // skipped when no callback is given.
            callback.onBefore(request, getRequestInfo().getId());
        }
        HttpManager.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getRequestInfo() {
        return requestInfo;
    }

    public Response execute() throws IOException {
        // Here generateRequest gets a null callback, and the call blocks the current thread until
        // the response arrives.
        buildCall(null);
        return call.execute();
    }
}
