/*
 * Builds a POST whose body is the params encoded as a form; url, tag and headers come from the
 * builder OkHttpRequest has already prepared.
 */
package com.net.http.okhttp.body;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST request whose params go as an application/x-www-form-urlencoded body.
 */
public class FormRequest extends OkHttpRequest {

    public FormRequest(String url, Object tag, Map<String, String> params, int id, Map<String, String> headers) {
        super(url, tag, params, id, headers);
    }

    @Override
    protected RequestBody buildRequestBody() {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, so its key still appears; a null params
                // map gives an empty form.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return body.build();
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
