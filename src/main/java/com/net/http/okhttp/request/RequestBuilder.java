/*
 * Fluent base for request builders: setters return this cast to the subclass type T, so chained
 * calls keep the subclass's own methods, and build() turns the fields into a RequestCall.
 */
package com.net.http.okhttp.request;

import com.net.http.okhttp.body.RequestCall;

import java.util.Map;

/**
 * Base of the request builders: the url, tag, params, headers and id of one request.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public abstract RequestCall build();
}
