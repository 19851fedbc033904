/*
 * GET variant: it has no body, and buildRequest ignores the body it is given.
 */
package com.net.http.okhttp.body;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A GET request (its params are already on the url).
 */
public class UrlRequest extends OkHttpRequest {

    public UrlRequest(String url, Object tag, Map<String, String> params, int id, Map<String, String> headers) {
        super(url, tag, params, id, headers);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // The requestBody argument, null from buildRequestBody, is never used.
        return builder.get().build();
    }
}
