/*
 * Static helpers for an Android app that check permissions, validate strings and arrays, look up
 * installed packages, measure views and handle coordinates and distances. No method keeps state of
 * its own; isLoadingRecent reads a timestamp from CacheUtil and checks it with allNotEmpty.
 * distanceMeters converts degrees with toRadians and returns whole meters, the unit formatDistance
 * expects. Each method can be called on its own, in any order.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AppUtil
{
    /** Declared in the manifest at signature level; receivers registered with it hear this app only. */
    public static final String BROADCAST_PERMISSION = "com.velrivex.youyu.permission.BROADCAST";

    /**
     * A permission counts as granted only when app-ops reports MODE_ALLOWED and
     * checkSelfPermission also grants it; a null array returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (permissions != null)
        {
            for (String permission : permissions)
            {
                String op = AppOpsManagerCompat.permissionToOp(permission);
                if (op == null)
                {
                    // Permissions with no app-op mapping are skipped entirely, so they never cause
                    // a false result.
                    continue;
                }
                else
                {
                    // noteOp records this access against the app's own uid and package.
                    int mode = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName());
                    boolean modeOk = mode == AppOpsManagerCompat.MODE_ALLOWED;
                    boolean granted = modeOk && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                    if (!granted)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Calling with no arguments returns true; a single null string arrives as a one-element array
     * and yields false.
     */
    public static boolean allNotEmpty(String... params)
    {
        for (String text : params)
        {
            if (TextUtils.isEmpty(text))
            {
                return false;
            }
        }
        return true;
    }

    public static int maxOf(int[] nums)
    {
        // An empty array returns Integer.MIN_VALUE; for {3, -1, 7} the result is 7.
        int max = Integer.MIN_VALUE;
        for (int value : nums)
        {
            max = (value > max) ? value: max;
        }
        return max;
    }

    /**
     * 是否安装了某应用
     *
     * @param name 包名
     */
    public static boolean isPackageInstalled(Context context, String name)
    {
        PackageManager packageManager = context.getPackageManager();
        // Builds the full list of installed package names, then matches the exact name against it.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<String> packages = new ArrayList<>();
        String packageName;
        if (packageInfos != null)
        {
            for (int i = 0; i < packageInfos.size(); i++)
            {
                packageName = packageInfos.get(i).packageName;
                packages.add(packageName);
            }
        }
        return packages.contains(name);
    }

    /**
     * 坐标转换: 由GCJ02(火星坐标)到百度坐标
     * <p>
     * resultDot[0] 纬度 resultDot[1] 经度
     *
     * @param lat GCJ02 纬度
     * @param lng GCJ02 经度
     */
    public static double[] convertCoordinate(double lat, double lng)
    {
        // Treats lng and lat as x and y, converts them to polar radius and angle with small sine
        // and cosine corrections, and then adds fixed offsets when converting back.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988D);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988D);

        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;

        double[] resultDot = new double[2];
        // Output order is latitude first, the same order as the arguments.
        resultDot[0] = bdLat;
        resultDot[1] = bdLng;
        return resultDot;
    }

    public static View measureView(View v)
    {
        // (1 << 30) - 1 is the largest size the 30-bit size field of a MeasureSpec holds, so
        // AT_MOST lets the view take its own wrapped size; the measured width and height can be
        // read afterwards.
        v.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        return v;
    }

    /**
     * 判断 loading_time 是否在10秒内
     */
    public static boolean isLoadingRecent()
    {
        boolean isRecent = false;
        // The value is expected to be epoch milliseconds stored as text.
        String loadingTime = CacheUtil.getInstance().getString("loading_time");
        if (allNotEmpty(loadingTime))
        {
            long now = System.currentTimeMillis();
            try
            {
                long start = Long.parseLong(loadingTime);
                long diff = now - start;
                // A time stored 1000 ms ago gives diff 1000, which is below 10000, so the result
                // is true; a future time gives a negative diff and is also treated as recent.
                if (diff < 10 * 1000)
                {
                    isRecent = true;
                }
                else
                {
                    isRecent = false;
                }
            }
            catch (NumberFormatException e)
            {
                // An unparsable value leaves the result false.
                e.printStackTrace();
            }
        }
        return isRecent;
    }

    /**
     * Sanitize id string.
     * <p/>
     * Treat "circle_t" and "touristId" as blank.
     *
     * @param source the string to be sanitized
     * @return sanitize string
     */
    public static String sanitizeUserId(String source)
    {
        // Null and the two placeholder ids become ""; any other value is returned unchanged.
        String result = source;
        if (result == null)
        {
            result = "";
        }
        else if ("circle_t".equals(result))
        {
            result = "";
        }
        else if ("touristId".equals(result))
        {
            result = "";
        }
        return result;
    }

    private static double toRadians(double degree)
    {
        return Math.PI * degree / 180.0;
    }

    /**
     * Calculate distance(in meters) between two points.
     * The y values are latitudes, the x values longitudes.
     *
     * @return distance of two points
     */
    public static double distanceMeters(String srcRegx, String srcRegy, double destRegx, double destRegy)
    {
        double srcRegx_ = 0.0;
        double srcRegy_ = 0.0;
        try
        {
            // Latitude is parsed first, so if it fails both values stay 0.0; if only the longitude
            // fails, the parsed latitude is kept.
            srcRegy_ = Double.parseDouble(srcRegy);
            srcRegx_ = Double.parseDouble(srcRegx);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        double srcRegx_r = toRadians(srcRegx_);
        double srcRegy_r = toRadians(srcRegy_);
        double destRegx_r = toRadians(destRegx);
        double destRegy_r = toRadians(destRegy);
        // Haversine formula; d is the central angle in radians between the two points.
        double d = 2 * Math.asin(
                Math.sqrt(
                        Math.pow(Math.sin((srcRegx_r - destRegx_r) / 2), 2) * (Math.cos(srcRegy_r) * Math.cos(destRegy_r))
                                + Math.pow(Math.sin((srcRegy_r - destRegy_r) / 2), 2)
                ));

        // Scales the angle by a radius of 6378137 m.
        d *= 6378137.0;
        long rounded = Math.round(d * 10000);
        // Integer division truncates to whole meters: 1234.56789 becomes 12345679 after rounding,
        // then 1234.
        long result = rounded / 10000;

        return result;
    }

    /**
     * 将距离转换成含单位的文字
     *
     * @param distance 单位: m
     */
    public static String formatDistance(double distance)
    {
        // Uses the default locale's number format, so separators vary. 12.34 gives "12.4m" and
        // 1520 gives "1.6km", since rounding is UP. 999.95 gives "1,000m". NaN fails every
        // comparison and gives ">20km".
        String result = "";
        if (distance < 1000)
        {
            if (distance > 0)
            {
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(1);
                nf.setRoundingMode(RoundingMode.UP);
                result = nf.format(distance) + "m";
            }
            else
            {
                // Zero and negative distances both print as "0m".
                result = "0m";
            }
        }
        else if (distance < 20000)
        {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.UP);
            result = nf.format(distance / 1000) + "km";
        }
        else
        {
            result = ">20km";
        }

        return result;
    }
}
