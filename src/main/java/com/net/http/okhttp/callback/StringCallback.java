/*
 * Reads the whole response body into a String on OkHttp's worker thread, before HttpManager closes
 * the body.
 */
package com.net.http.okhttp.callback;

import okhttp3.Response;

/**
 * A callback that gets the response body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
