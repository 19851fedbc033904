/*
 * Form POST builder: build() hands the collected url, tag, params, id and headers to a FormRequest
 * and returns its RequestCall; setParams replaces the params map rather than merging into it.
 */
package com.net.http.okhttp.request;

import com.net.http.okhttp.body.RequestCall;
import com.net.http.okhttp.body.FormRequest;

import java.util.Map;

/**
 * A request that posts its params as a form.
 */
public class PostParamsRequest extends RequestBuilder<PostParamsRequest> {

    public RequestCall build() {
        return new FormRequest(url, tag, params, id, headers).build();
    }

    public PostParamsRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
}
