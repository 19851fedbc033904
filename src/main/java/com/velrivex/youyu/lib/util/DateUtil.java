/*
 * Converts between epoch milliseconds and display text for dates, durations and chat timestamps,
 * using the default time zone. formatChatTime classifies a time against midnight of today,
 * yesterday and the day before, then falls back to isSameWeek and getWeekdayName. formatTimeOfDay
 * adds a period-of-day label. formatDateSmart compares a date string with today's date, obtained
 * through formatDateTime. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.velrivex.youyu.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
    /**
     * 将Long类型的时间转换为格式化后的时间字符串
     *
     * @param time long类型的时间毫秒数
     * @return 格式为"yyyy-MM-dd HH:mm:ss"的时间字符串
     */
    public static String formatDateTime(Long time)
    {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null time throws NullPointerException when it is unboxed for new Date.
        String currentTime = "" + formatDate.format(new Date(time));
        return currentTime;
    }

    /**
     * 把时间结构字符串转成时间戳
     *
     * @param datetimeString 时间结构字符串, 例如: 20141022 12:00:01.536
     * @return 时间戳, 解析失败时为0
     */
    public static long parseDateTime(String datetimeString)
    {
        long result = 0;
        SimpleDateFormat format_ = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        try
        {
            // Any failure, including a null or malformed string, leaves the result at 0.
            result = format_.parse(datetimeString).getTime();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Format time in millis to a date string
     *
     * @return yyyyMMdd HH:mm:ss.SSS
     */
    public static String formatMillis(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        String result = format.format(new Date(time));

        return result;
    }

    /**
     * Format timestamp of chat message.
     * Today: 今天
     * Yesterday: 昨天
     * DBY: 前天
     * 同一周: 星期一
     * Other: yyyy-MM-dd
     * " HH:mm" is appended unless onlyDate is set; with onlyDate, today shows the time of day.
     *
     * @param time the time in millis to be formatted
     * @return formatted string
     */
    public static String formatChatTime(long time, boolean onlyDate)
    {
        String date = "";
        String dateTime = "";

        Date target = new Date(time);
        Date now = new Date();

        Date nd = null;  // zero o'clock of today
        Date yd = null;  // zero o'clock of yesterday
        Date dby = null;  // zero o'clock of day before yesterday

        Calendar calendar = Calendar.getInstance();
        // Clearing every field below the hour turns the current time into today's midnight;
        // yesterday's and the day before's midnights are then found by subtracting whole 24-hour
        // spans.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        nd = calendar.getTime();

        yd = new Date(nd.getTime() - 24 * 60 * 60 * 1000); // 昨天0点

        dby = new Date(yd.getTime() - 24 * 60 * 60 * 1000); // 前天0点


        // Checks run from newest to oldest, so each one needs only a lower bound, and times in the
        // future also count as today.
        if (!target.before(nd))
        {
            date = "今天";
        }
        else if (!target.before(yd))
        {
            date = "昨天";
        }
        else if (!target.before(dby))
        {
            date = "前天";
        }
        else if (isSameWeek(target, now))
        {
            date = getWeekdayName(target);
        }
        else
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = format.format(target);
        }

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time_ = format.format(target);
        // With onlyDate, today shows a labelled clock time such as 下午 03:20 and earlier days show
        // only the label. Otherwise the label is joined with the 24-hour time, as in 昨天 21:05.
        if (onlyDate)
        {
            if (!target.before(nd))
            {
                dateTime = formatTimeOfDay(target);
            }
            else
            {
                dateTime = date;
            }

        }
        else
        {
            dateTime = date + " " + time_;
        }

        return dateTime;
    }

    public static String formatTimeOfDay(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // KK gives hours 0 to 11 and hh gives 1 to 12, so 00:30 prints as 凌晨 00:30, 12:10 as 下午
        // 12:10 and 13:05 as 下午 01:05.
        SimpleDateFormat hour_format_24 = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat hour_format_12 = new SimpleDateFormat("hh:mm", Locale.getDefault());

        int hour = cal.get(Calendar.HOUR_OF_DAY);

        String result = "";

        if (hour >= 0 && hour < 5)
        {
            result = "凌晨 " + hour_format_24.format(date);
        }
        else if (hour >= 5 && hour < 12)
        {
            result = "上午 " + hour_format_24.format(date);
        }
        else if (hour >= 12 && hour < 18)
        {
            result = "下午 " + hour_format_12.format(date);
        }
        else if (hour >= 18 && hour < 24)
        {
            result = "晚上 " + hour_format_12.format(date);
        }

        return result;

    }

    public static String getWeekdayName(Date date)
    {
        String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

        String result = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day - 1 indexes the array.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        result = weekNames[day - 1];

        return result;
    }

    /**
     * Week numbers follow the default locale's calendar rules. Across a year boundary, week
     * numbers are compared only when the earlier date is in December, because the last days of
     * December can already carry week 1 of the next year. Dates two or more years apart never
     * count as the same week.
     */
    public static boolean isSameWeek(Date target, Date now)
    {
        boolean result = false;
        int targetYear, nowYear;
        int targetWeek, nowWeek;
        int targetMonth, nowMonth;

        Calendar cal_target = Calendar.getInstance();
        Calendar cal_now = Calendar.getInstance();
        cal_target.setTime(target);
        cal_now.setTime(now);

        targetYear = cal_target.get(Calendar.YEAR);
        nowYear = cal_now.get(Calendar.YEAR);
        int diffYear = targetYear - nowYear;
        if (diffYear == 0)
        {
            targetWeek = cal_target.get(Calendar.WEEK_OF_YEAR);
            nowWeek = cal_now.get(Calendar.WEEK_OF_YEAR);

            result = targetWeek == nowWeek;
        }
        else if (1 == diffYear)
        {
            nowMonth = cal_now.get(Calendar.MONTH);
            if (Calendar.DECEMBER == nowMonth)
            {
                targetWeek = cal_target.get(Calendar.WEEK_OF_YEAR);
                nowWeek = cal_now.get(Calendar.WEEK_OF_YEAR);
                result = targetWeek == nowWeek;
            }
        }
        else if (-1 == diffYear)
        {
            targetMonth = cal_target.get(Calendar.MONTH);
            if (Calendar.DECEMBER == targetMonth)
            {
                targetWeek = cal_target.get(Calendar.WEEK_OF_YEAR);
                nowWeek = cal_now.get(Calendar.WEEK_OF_YEAR);
                result = targetWeek == nowWeek;
            }
        }

        return result;
    }

    /**
     * 格式化时间，单位ms
     */
    public static String formatDuration(long ms)
    {
        // Reports only the largest whole unit, truncated: 5,400,000 ms is 90 minutes and prints
        // 1小时. Anything under one minute, including zero or negative input, prints 1分钟.
        String result = "";
        int seconds = (int) (ms / 1000);
        int minutes = seconds / 60;
        if (minutes > 0)
        {
            int hours = minutes / 60;
            if (hours > 0)
            {
                int days = hours / 24;
                if (days > 0)
                {
                    result = days + "天";
                }
                else
                {
                    result = hours + "小时";
                }
            }
            else
            {
                result = minutes + "分钟";
            }
        }
        else
        {
            result = "1分钟";
        }

        return result;
    }

    /**
     * 是否超过一天
     */
    public static boolean isOverOneDay(long ms)
    {
        // Hours are truncated before the comparison, so true needs at least 25 whole hours:
        // 89,999,999 ms counts as 24 hours and gives false, while 90,000,000 ms gives true.
        int seconds = (int) (ms / 1000);
        int hour = seconds / 3600;

        return hour > 24;
    }

    /**
     * 格式化时间长度
     *
     * @param elapsed unit: ms
     */
    public static String formatElapsed(long elapsed)
    {
        // The milliseconds are cut to whole seconds and then split into days, hours, minutes and
        // seconds, so 90,061,000 ms prints 1天1小时1分钟1秒.
        elapsed = (int) (elapsed / 1000);
        return elapsed / (24 * 3600) + "天" + elapsed % (24 * 3600) / 3600 + "小时" + elapsed % (24 * 3600) % 3600 / 60 + "分钟" + elapsed % (24 * 3600) % 3600 % 60 + "秒";
    }

    /**
     * 格式化为 今天, 昨天, MM-dd 或 yyyy-MM-dd
     *
     * @param date 格式如 yyyy-MM-dd 开头的日期字符串
     */
    public static String formatDateSmart(String date)
    {
        String result = "";
        try
        {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(5, 7));
            int day = Integer.parseInt(date.substring(8, 10));

            String curDate = formatDateTime(System.currentTimeMillis());
            int curYear = Integer.parseInt(curDate.substring(0, 4));
            int curMonth = Integer.parseInt(curDate.substring(5, 7));
            int curDay = Integer.parseInt(curDate.substring(8, 10));

            // A different year or month gives the first ten characters. In the same month, a date
            // two or more days back gives MM-dd, one day back gives 昨天, and today or a later day
            // gives 今天. A date from yesterday in the previous month therefore shows in full.
            if (year != curYear)
            {
                result = date.substring(0, 10);
            }
            else
            {
                if (month != curMonth)
                {
                    result = date.substring(0, 10);
                }
                else
                {
                    if ((curDay - day) > 1)
                    {
                        result = date.substring(5, 10);
                    }
                    else
                    {
                        int diffDay = (curDay - day);
                        result = diffDay == 1 ? "昨天": "今天";
                    }
                }
            }

        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            // A non-numeric field falls back to characters 5 to 9, the MM-dd part. A string
            // shorter than ten characters throws StringIndexOutOfBoundsException, which this catch
            // does not handle.
            result = date.substring(5, 10);
        }

        return result;
    }
}
