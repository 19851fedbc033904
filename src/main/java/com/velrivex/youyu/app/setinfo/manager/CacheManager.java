/*
 * Measures and empties the app's internal and external cache directories. getCacheSize walks both
 * trees summing file lengths. clearCache first drops Fresco's image caches, then deletes
 * everything inside both directories while keeping the directories themselves.
 */
package com.velrivex.youyu.app.setinfo.manager;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clean-up of the app's cache folders (internal and external), where the image cache
 * and downloaded files live.
 */
public class CacheManager {

    /**
     * @return the total size as megabytes with two decimals, e.g. "3.25M"; "0M" when empty
     */
    public static String getCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        size += folderSize(context.getExternalCacheDir());
        if (size == 0) {
            return "0M";
        }
        // Rounds half up to two decimals; e.g. 3,407,872 bytes / 1,048,576 = 3.25 gives "3.25M",
        // while 1,000 bytes gives "0.00M", so only a truly empty cache shows "0M".
        BigDecimal mb = new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
        return mb.toPlainString() + "M";
    }

    public static void clearCache(Context context) {
        // Checked first because Fresco's image pipeline is only reachable once Fresco has been
        // initialised.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File dir) {
        long size = 0;
        // getExternalCacheDir can return null when external storage is unavailable, and listFiles
        // returns null for a non-directory or on an I/O error; both count as 0 bytes.
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? folderSize(f) : f.length();
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            // A subdirectory is emptied before its own delete, since File.delete fails on a
            // non-empty directory; the result of delete is not checked, so a file that cannot be
            // deleted simply remains.
            f.delete();
        }
    }
}
