/*
 * Keeps one process-wide string map behind a lazily created singleton; put and getString use the
 * instance, and the static clear reaches it through getInstance.
 */
package com.velrivex.youyu.lib.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory string cache for the life of the process: list cursors and paging marks keyed by
 * user and list (e.g. userId + "super"), and the "loading_time" stamp. Safe to use from io
 * threads.
 */
public class CacheUtil
{
    private static CacheUtil instance;
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private CacheUtil()
    {
    }

    public static CacheUtil getInstance()
    {
        if (instance == null)
        {
            synchronized (CacheUtil.class)
            {
                if (instance == null)
                {
                    instance = new CacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Stores value under key; a null value removes the key. A null key is ignored.
     */
    public void put(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        // ConcurrentHashMap rejects null keys and values, which is why a null value becomes a
        // remove and a null key returns early instead of throwing.
        if (value == null)
        {
            cache.remove(key);
        }
        else
        {
            cache.put(key, value);
        }
    }

    /**
     * @return the stored value, or null when nothing is stored under key
     */
    public String getString(String key)
    {
        // The guard is needed because ConcurrentHashMap.get throws on a null key.
        return key == null ? null : cache.get(key);
    }

    /**
     * Drops every entry (logout).
     */
    public static void clear()
    {
        getInstance().cache.clear();
    }
}
