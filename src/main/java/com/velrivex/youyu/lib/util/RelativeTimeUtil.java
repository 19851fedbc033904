/*
 * Turns a yyyyMMdd HH:mm:ss.SSS timestamp into a relative label. It parses the string with
 * DateUtil.parseDateTime and compares the result with the current time. For older times it reads
 * the date parts straight from the string.
 */
package com.velrivex.youyu.lib.util;

/**
 * Convert timestamp(yyyyMMdd HH:mm:ss.SSS) to relative time.
 * <p/>
 * 刚刚 | x分钟前 | x小时前 | x天前 | 5月18日 | 2015年6月8日
 */
public class RelativeTimeUtil
{
    /**
     * Format timestamp to relative time.
     *
     * @param timestamp timestamp string
     * @return relative timestamp
     */
    public static String formatRelativeTime(String timestamp)
    {
        String result = "";
        if (timestamp != null && timestamp.length() > 0)
        {
            long time = DateUtil.parseDateTime(timestamp);
            // A parse failure returns 0 and so leaves the result empty.
            if (time > 0)
            {
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - time;

                long fiveMinutes = 5 * 60 * 1000;
                // Five minutes or less, including any time in the future, is 刚刚.
                if (diff <= fiveMinutes)
                {
                    result = "刚刚";
                }
                else
                {
                    long oneDay = 24 * 60 * 60 * 1000;
                    // Days are whole 24-hour spans, truncated, so 30 hours gives 1天前.
                    int day = (int) (diff / oneDay);
                    if (day > 0)
                    {
                        if (day > 365)
                        {
                            String year = timestamp.substring(0, 4);
                            String month = timestamp.substring(4, 6);
                            String day_ = timestamp.substring(6, 8);
                            // Only the month loses a leading zero and the day keeps it, so
                            // 20140518 becomes 5月18日 and 20150608 becomes 2015年6月08日.
                            if ("0".equals(month.substring(0, 1)))
                            {
                                month = month.substring(1, 2);
                            }

                            result = year + "年" + month + "月" + day_ + "日";
                        }
                        else if (day > 7)
                        {
                            String month = timestamp.substring(4, 6);
                            String day_ = timestamp.substring(6, 8);
                            if ("0".equals(month.substring(0, 1)))
                            {
                                month = month.substring(1, 2);
                            }
                            result = month + "月" + day_ + "日";
                        }
                        else
                        {
                            result = day + "天前";
                        }
                    }
                    else
                    {
                        long oneHour = 60 * 60 * 1000;
                        int hour = (int) ((diff % oneDay) / oneHour);
                        if (hour > 0)
                        {
                            result = hour + "小时前";
                        }
                        else
                        {
                            long oneMinute = 60 * 1000;
                            // Reached only when diff is over five minutes and under an hour, so
                            // minute is at least 5 and the result is never empty here.
                            int minute = (int) ((diff % oneDay % oneHour) / oneMinute);
                            if (minute > 0)
                            {
                                result = minute + "分钟前";
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
