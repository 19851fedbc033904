package com.velrivex.youyu.lib.http;

/**
 * Where the app's backend lives. The base url is a setting, read by {@link ApiClient} at every
 * call; tests and builds may assign it (or pass -Dyouyu.api.base=...).
 */
public class FabulousUrls {

    /** Base url of the backend, e.g. "http://localhost:8080" (no trailing slash). */
    public static String httpBaseUrl = System.getProperty("youyu.api.base", "http://localhost:8080");
}
