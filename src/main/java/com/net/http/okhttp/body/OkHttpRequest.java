/*
 * Base of the request bodies: the constructor fixes url, tag and headers on a Request.Builder,
 * build() wraps this object in a RequestCall, and generateRequest runs the subclass steps in a
 * fixed order, first buildRequestBody, then wrapRequestBody with the callback, then buildRequest
 * with the wrapped body.
 */
package com.net.http.okhttp.body;

import com.net.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request described by url, tag, params, id and headers; subclasses give the method and body.
 */
public abstract class OkHttpRequest {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    /**
     * Shared by the constructor and buildRequest; each subclass adds its method and body to it.
     */
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, int id, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        // The fields are stored before this check, but a null url stops construction with
        // IllegalArgumentException before the builder is touched.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        builder.url(url).tag(tag);
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // headers() replaces any headers already on the builder, so this one call sets them all; a
        // null map leaves none.
        builder.headers(headerBuilder.build());
    }

    protected abstract RequestBody buildRequestBody();

    /** Wraps the body, e.g. to report upload progress; the default keeps it. */
    protected RequestBody wrapRequestBody(RequestBody requestBody, Callback callback) {
        return requestBody;
    }

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest(Callback callback) {
        RequestBody requestBody = buildRequestBody();
        RequestBody wrappedBody = wrapRequestBody(requestBody, callback);
        return buildRequest(wrappedBody);
    }

    public int getId() {
        return id;
    }
}
