/*
 * Keeps one process-wide LruCache of arbitrary objects keyed by string behind a lazily created
 * singleton. Null or empty keys and null values are ignored on put, and get returns null for them.
 */
package com.velrivex.youyu.lib.util;

import android.util.LruCache;

public class CacheManager {

	private static CacheManager instance;
	private static LruCache<String, Object> cache;

	/**
	 * LruCache's default sizeOf counts each entry as 1, so this heap-derived number limits the
	 * count of entries, not bytes.
	 */
	private static final int maxCacheSize = (int) (Runtime.getRuntime()
			.maxMemory() / 16);

	private CacheManager() {
		if(cache==null){
			cache = new LruCache<String, Object>(maxCacheSize);
		}
	}

	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (CacheUtil.class) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance;
	}

	public void put(String key, Object value) {
		if (cache != null) {
			if (key != null && key.length() != 0) {
				if (value != null) {
					cache.put(key, value);
				}
			}
		}
	}

	public Object get(String key) {
		if (cache != null) {
			if (key != null && key.length() != 0) {
				return cache.get(key);
			}
		}

		return null;
	}

	//清空用户信息
	public void clearUserBean(){
		if (cache != null) {
			// Removes only the entry stored under the "USER_BEAN" key.
			cache.remove("USER_BEAN");
		}
	}
}
