/*
 * Reads and writes string, boolean, int and long values in a single private SharedPreferences file
 * named "circle". getString2, getBoolean3, getInt3 and getLong3 take the caller's default, while
 * getString3 returns "" and getBoolean2, getInt2 and getLong2 return false, 0 and 0L for a missing
 * key. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static String prefsName = "circle";

    private static SharedPreferences getPrefs(Context c) {
        // Reading a key that was stored under another type throws ClassCastException from
        // SharedPreferences.
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString2(Context c, String k, String defaultValue) {
        return getPrefs(c).getString(k, defaultValue);
    }

    public static String getString3(Context c,String key){
        return getPrefs(c).getString(key,"");
    }

    public static void putString2(Context c, String k, String v) {
        getPrefs(c).edit().putString(k, v).apply();
    }

    public static boolean getBoolean3(Context c, String k, boolean defaultValue) {
        return getPrefs(c).getBoolean(k, defaultValue);
    }

    public static boolean getBoolean2(Context c, String k) {
        return getPrefs(c).getBoolean(k, false);
    }

    public static void putBoolean2(Context c, String k, boolean v) {
        getPrefs(c).edit().putBoolean(k, v).apply();
    }

    public static void putInt2(Context c, String k, int v) {
        getPrefs(c).edit().putInt(k, v).apply();
    }

    public static int getInt3(Context c, String k, int defaultValue) {
        return getPrefs(c).getInt(k, defaultValue);
    }

    public static int getInt2(Context c, String k) {
        return getPrefs(c).getInt(k, 0);
    }

    public static void putLong2(Context c, String k, long value) {
        getPrefs(c).edit().putLong(k, value).apply();
    }

    public static long getLong3(Context c, String k, long defaultValue) {
        return getPrefs(c).getLong(k, defaultValue);
    }

    public static long getLong2(Context c, String k) {
        return getPrefs(c).getLong(k, 0L);
    }
}
