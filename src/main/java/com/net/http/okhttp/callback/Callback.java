/*
 * Base for response handlers. validateResponse decides whether a response is parsed, parseResponse
 * turns it into a T, and onResponse or onError receive the outcome. The other hooks do nothing
 * unless overridden, and RequestCall.enqueue calls onBefore with the built request.
 */
package com.net.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onStart(int id) {
    }


    /**
     * @param progress 下载进度
     * @param total    总字节
     */
    public void onProgress(float progress, long total, int id) {
    }

    /**
     * 验证返回结果，true为正常返回，继续解析
     */
    public boolean validateResponse(Response response, int id) {
        // Only responses with a 2xx status pass by default.
        return response.isSuccessful();
    }

    /**
     * 解析数据，返回T
     */
    public abstract T parseResponse(Response response, int id) throws Exception;

    /**
     * data 已经解析好的数据
     */
    public abstract void onResponse(T data, int id);

    public abstract void onError(Call call, Exception e, int id);

    /**
     * A no-op handler whose parse step yields null, for places that need a Callback but ignore
     * results.
     */
    public static Callback DEFAULT_CALLBACK = new Callback() {
        @Override
        public void onResponse(Object response, int id) {

        }

        @Override
        public Object parseResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {

        }
    };
}
