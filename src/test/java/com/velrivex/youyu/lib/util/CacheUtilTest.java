/*
 * Checks that CacheUtil's shared instance keeps keys apart: putting null under one key makes
 * getString return null for it, while a value stored under another key is still returned.
 */
package com.velrivex.youyu.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    @Test
    public void aListDropsItsCursorAndTheOthersStay() {
        CacheUtil cache = CacheUtil.getInstance();
        cache.put("u1super", "cursor-1");
        cache.put("u1u1send_to_chat", "cursor-2");
        // SendToChatActivity starts its list again by dropping its cursor
        cache.put("u1u1send_to_chat", null);
        assertNull(cache.getString("u1u1send_to_chat"));
        assertEquals("cursor-1", cache.getString("u1super"));
    }
}
