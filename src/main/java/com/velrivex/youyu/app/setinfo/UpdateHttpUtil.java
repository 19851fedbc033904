package com.velrivex.youyu.app.setinfo;

import android.support.annotation.NonNull;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        com.c.a.a.a.a_2 urlParamsRequest = (com.c.a.a.a.a_2) com.c.a.a.a_2.d().a(url);
        urlParamsRequest.a(params)
                .a()
                .b(new com.c.a.a.b.c_2() {
                    @Override
                    public void a(Call call, Exception e, int id) {
                        // 请求失败时不作处理
                    }

                    @Override
                    public void a(String response, int id) {
                        callback.a(response);
                    }
                });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        com.c.a.a.a.c_2 postParamsRequest = (com.c.a.a.a.c_2) com.c.a.a.a_2.e().a(url);
        postParamsRequest.a(params)
                .a()
                .b(new com.c.a.a.b.c_2() {
                    @Override
                    public void a(Call call, Exception e, int id) {
                        // 请求失败时不作处理
                    }

                    @Override
                    public void a(String response, int id) {
                        callback.a(response);
                    }
                });
    }

    @Override
    public void download(@NonNull String url, @NonNull String dest, @NonNull String fileName, @NonNull final HttpManager.FileCallback listener) {
        com.c.a.a.a_2.d().a(url)
                .a()
                .b(new com.c.a.a.b.b_2(dest, fileName) {
                    @Override
                    public void a(float progress, long total, int id) {
                        listener.onProgress(progress, total);
                    }

                    @Override
                    public void a(Call call, Exception e, int id) {
                        // 下载失败时不作处理
                    }

                    @Override
                    public void a(File response, int id) {
                        listener.onResponse(response);
                    }

                    @Override
                    public void a(Request request, int id) {
                        super.a(request, id);
                        listener.a();
                    }
                });
    }
}
