/*
 * Keeps a request's form parameters as an insertion-ordered string map, filled through
 * ParamsBuilder, plus an optional token for that request alone that takes the place of the global
 * one.
 */
package com.velrivex.youyu.lib.http;

import java.util.LinkedHashMap;

/**
 * The form parameters of one request, in the order they were added. The static
 * {@link #accessToken} is the user's token that {@link ApiClient} sends as the
 * {@code access_token} header of every later request.
 */
public class RequestConfig extends LinkedHashMap<String, String> {

    /** Token of the signed-in user; callers set it before a request. */
    public static String accessToken;

    /** A token given to this request only (ParamsBuilder.setAccessToken); null = use the static one. */
    String token;

    /**
     * Builds a {@link RequestConfig}: {@code new ParamsBuilder().addParam(k, v)...build()}.
     */
    public static class ParamsBuilder {

        private final RequestConfig config = new RequestConfig();

        public ParamsBuilder addParam(String key, String value) {
            // A repeated key replaces its value but keeps its first position, as LinkedHashMap
            // does.
            config.put(key, value);
            return this;
        }

        /** Sends this token as the request's access_token header. */
        public ParamsBuilder setAccessToken(String token) {
            config.token = token;
            return this;
        }

        public RequestConfig build() {
            // Returns the builder's own map, not a copy, so adding params after build still
            // changes the built config.
            return config;
        }
    }
}
