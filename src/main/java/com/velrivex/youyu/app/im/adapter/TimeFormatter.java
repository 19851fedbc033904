/*
 * Turns a message timestamp in milliseconds into a relative label measured against the current
 * clock, such as "just now", minutes, hours or days ago, or a month-and-day or full date for older
 * messages.
 */
package com.velrivex.youyu.app.im.adapter;

import com.velrivex.youyu.lib.util.DateUtil;

/**
 * 聊天时间的相对格式化
 */
public class TimeFormatter {

    /**
     * Five minutes in milliseconds, the "刚刚" threshold.
     */
    private static final int FIVE_MINUTES = 300 * 1000;

    public static String formatChatTime(long time) {
        String resultStr = "";

        // Zero or negative times, such as the 0 given for a first row, return resultStr as is.
        if (time <= 0) {
            return resultStr;
        }

        String timeStr = DateUtil.formatMillis(time);
        if (time > 0) {
            long currTime = System.currentTimeMillis();
            long overTime = currTime - time;

            // Future timestamps give a negative overTime and also land here.
            if (overTime <= FIVE_MINUTES) {
                return "刚刚";
            }

            // Whole elapsed days. For example, 3 days 2 hours gives "3天前", 8 to 365 days give
            // month and day, and over 365 days add the year.
            int day = (int) (overTime / (24 * 60 * 60 * 1000));
            if (day > 0) {
                if (day > 365) {
                    String year = timeStr.substring(0, 4);
                    String month = timeStr.substring(4, 6);
                    String date = timeStr.substring(6, 8);

                    // Drops a leading zero from the month only: month 03 becomes 3, but day 05
                    // stays 05.
                    if ("0".equals(month.substring(0, 1))) {
                        month = month.substring(1, 2);
                    }

                    return year + "年" + month + "月" + date + "日";
                } else if (day > 7) {
                    String month = timeStr.substring(4, 6);
                    String date = timeStr.substring(6, 8);

                    if ("0".equals(month.substring(0, 1))) {
                        month = month.substring(1, 2);
                    }

                    return month + "月" + date + "日";
                } else {
                    return day + "天前";
                }
            } else {
                // Under a day, 90 minutes gives hour 1 and "1小时前", while 6 minutes gives minute 6
                // and "6分钟前".
                int hour = (int) ((overTime % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
                if (hour > 0) {
                    return hour + "小时前";
                } else {
                    int minute = (int) (((overTime % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000));

                    if (minute > 0) {
                        return minute + "分钟前";
                    }
                }
            }
        }

        return resultStr;
    }
}
