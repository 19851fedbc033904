package com.velrivex.youyu.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velrivex.youyu.main.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    @Test
    public void listCursorsLastUntilTheUserLeavesTheApp() {
        CacheUtil cache = CacheUtil.getInstance();
        cache.put("u1super", "cursor-1");
        cache.put("u1u1send_to_chat", "cursor-2");
        // SendToChatActivity starts its list again by dropping its cursor
        cache.put("u1u1send_to_chat", null);
        assertNull(cache.getString("u1u1send_to_chat"));
        assertEquals("cursor-1", cache.getString("u1super"));

        // back twice leaves the app
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(nav.isFinishing());
        assertNull(cache.getString("u1super"));
    }
}
