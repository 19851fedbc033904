/*
 * Reads a target out of a notice's json and opens it through ARouter, choosing the web view or a
 * route path by the url's prefix. It runs synchronously on the calling thread, and every failure
 * returns quietly.
 */
package com.velrivex.youyu.app.im;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens the target a notice carries in its data json {"url": ..., "param": [{key: value, ...}]}:
 * an http(s) url in the web view (with the suffix appended), anything else as a route path with
 * the first param object's values as extras.
 */
public class UrlRouter {

    /**
     * Null or empty data returns at once; malformed json is caught and only printed, so a bad
     * notice opens nothing.
     */
    public static void openUrlWithSuffix(String shipData, String suffix) {
        if (shipData == null || shipData.length() <= 0) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(shipData);
            // isNull is true both when the key is missing and when it holds json null.
            if (obj.isNull("url")) {
                return;
            }
            String url = obj.getString("url");
            if (url == null || url.length() <= 0) {
                return;
            }
            // The "http" prefix covers https as well.
            if (url.startsWith("http")) {
                Postcard postcard = ARouter.getInstance().build("/main/ShowWebViewActivity");
                if (suffix != null && suffix.length() > 0) {
                    postcard.withString("url", url + suffix).withBoolean("point", true).withInt("type", 1);
                } else {
                    postcard.withString("url", url).withInt("type", 0);
                }
                postcard.navigation();
            } else if (url.startsWith("/")) {
                Postcard postcard = ARouter.getInstance().build(url);
                if (!obj.isNull("param")) {
                    JSONArray arr = obj.getJSONArray("param");
                    if (arr.length() > 0) {
                        // Only the first object in param is read; any later objects are ignored.
                        JSONObject params = arr.getJSONObject(0);
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = params.get(key);
                            // Values of other types, such as Long for large whole numbers or
                            // nested objects and arrays, are skipped without an error.
                            if (value instanceof Integer) {
                                postcard.withInt(key, (Integer) value);
                            } else if (value instanceof String) {
                                postcard.withString(key, (String) value);
                            } else if (value instanceof Boolean) {
                                postcard.withBoolean(key, (Boolean) value);
                            } else if (value instanceof Float) {
                                postcard.withFloat(key, (Float) value);
                            } else if (value instanceof Double) {
                                postcard.withDouble(key, (Double) value);
                            }
                        }
                    }
                }
                postcard.navigation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
