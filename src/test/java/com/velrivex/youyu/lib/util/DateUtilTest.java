/*
 * Checks DateUtil.formatChatTime on timestamps built by at(), one on a fixed old date and one on
 * the day before today.
 */
package com.velrivex.youyu.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {
    /**
     * A daysAgo of zero or more counts back from now and ignores year, month and day; a negative
     * one sets that date instead, month zero-based as Calendar expects. Seconds and milliseconds
     * stay those of now.
     */
    private static long at(int daysAgo, int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        if (daysAgo >= 0) {
            c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        } else {
            c.set(year, month, day);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void aChatTimeShowsItsDayAndTheTimeOnce() {
        long old = at(-1, 2020, Calendar.MARCH, 4, 15, 6);
        assertEquals("2020-03-04 15:06", DateUtil.formatChatTime(old, false));
        assertEquals("2020-03-04", DateUtil.formatChatTime(old, true));
        assertEquals("昨天 09:30", DateUtil.formatChatTime(at(1, 0, 0, 0, 9, 30), false));
    }
}
