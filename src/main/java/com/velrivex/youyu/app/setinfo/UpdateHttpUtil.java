/*
 * Adapts the update library's HttpManager interface to the app's OkHttp-based request wrapper, so
 * the update check and APK download use the app's own HTTP stack. GET and POST pass the parameter
 * map and forward the response body as a string. download hands dest and fileName to the wrapper's
 * file callback. It relays progress, errors, the finished file and the start signal to the
 * library's listener.
 */
package com.velrivex.youyu.app.setinfo;

import android.support.annotation.NonNull;

import com.net.http.okhttp.callback.StringCallback;
import com.net.http.okhttp.request.PostParamsRequest;
import com.net.http.okhttp.request.UrlParamsRequest;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        UrlParamsRequest urlParamsRequest = com.net.http.okhttp.HttpManager.get().url(url);
        urlParamsRequest.setParams(params)
                .build()
                .enqueue(new StringCallback() {
                    // Failures are swallowed: the library's callback gets neither a response nor
                    // an error for this request.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 请求失败时不作处理
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.onResponse(response);
                    }
                });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        PostParamsRequest postParamsRequest = com.net.http.okhttp.HttpManager.post().url(url);
        postParamsRequest.setParams(params)
                .build()
                .enqueue(new StringCallback() {
                    // As with GET, a failed POST never reaches the callback.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 请求失败时不作处理
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.onResponse(response);
                    }
                });
    }

    @Override
    public void download(@NonNull String url, @NonNull String dest, @NonNull String fileName, @NonNull final HttpManager.FileCallback listener) {
        com.net.http.okhttp.HttpManager.get().url(url)
                .build()
                .enqueue(new com.net.http.okhttp.callback.FileCallback(dest, fileName) {
                    @Override
                    public void onProgress(float progress, long total, int id) {
                        listener.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 下载失败时通知监听器
                        listener.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        listener.onResponse(response);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The wrapper's own onBefore runs first, then the listener learns the
                        // download has started.
                        super.onBefore(request, id);
                        listener.onBefore();
                    }
                });
    }
}
