/*
 * Builds a request whose parameters travel in the URL query. build appends them with Android's Uri
 * builder and hands the full URL to a UrlRequest, together with the original params, tag, id and
 * headers.
 */
package com.net.http.okhttp.request;

import android.net.Uri;

import com.net.http.okhttp.body.RequestCall;
import com.net.http.okhttp.body.UrlRequest;

import java.util.Iterator;
import java.util.Map;

/**
 * 把参数拼接到 url 上的请求
 */

public class UrlParamsRequest extends RequestBuilder<UrlParamsRequest> {

    public RequestCall build() {
        String fullUrl = url;
        if (params != null) {
            fullUrl = appendParams(url, params);
        }
        return new UrlRequest(fullUrl, tag, params, id, headers).build();
    }

    /**
     * 拼接参数到 url 后面。
     *
     * @param url    原本的url
     * @param params 参数
     * @return 拼接后的url
     */
    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }

        // buildUpon keeps any query already present, and appendQueryParameter encodes each key and
        // value. For example, params a=1 and q="x y" add ?a=1&q=x%20y, in the map's iteration
        // order. A null url, or a null or empty map, returns the url unchanged.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = params.get(key);

            builder.appendQueryParameter(key, value);
        }

        return builder.build().toString();
    }

    public UrlParamsRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
}
