/*
 * Holds one shared LruCache, built lazily through getInstance, that clearCache empties.
 */
package com.velrivex.youyu;

import android.util.LruCache;

public class CacheManager {

    /**
     * The capacity is one sixteenth of the VM's maximum heap. LruCache's default sizeOf counts
     * each entry as one, so this is an entry count: a 256 MB limit gives 16,777,216 entries.
     */
    private static final int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);

    private LruCache<String, Object> cache;

    private static CacheManager instance = null;

    private CacheManager() {
        if (cache == null) {
            cache = new LruCache<>(maxCacheSize);
        }
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

}
