/*
 * Writes bitmaps to files through one private save routine and computes down-sampling options for
 * big images. The public save methods differ only in format and quality. saveBitmap also checks
 * the path and, after a successful write, sends a media-scanner broadcast. getSampleOptions is the
 * second step of a two-step decode: a bounds-only decode fills outWidth and outHeight, and the
 * returned options go to the real decode.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to files and gives sampled decode options for large images.
 */
public class BitmapSaver
{
    /**
     * Turns bounds-only options (outWidth/outHeight already read with inJustDecodeBounds) into
     * options for the real decode, sampled by the largest power of two that keeps the image at
     * least reqWidth x reqHeight. Example: 4000x3000 with 720x1080 gives inSampleSize 2.
     */
    public static BitmapFactory.Options getSampleOptions(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // A null argument yields fresh options with outWidth and outHeight of 0, so the size check
        // below fails and the sample size stays 1.
        if (options == null)
        {
            options = new BitmapFactory.Options();
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // Sampling happens only when both sides exceed the request; a non-positive request, or an
        // image already small in either dimension, decodes at full size.
        if (reqWidth > 0 && reqHeight > 0 && width > reqWidth && height > reqHeight)
        {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            // Tests whether one more doubling still leaves both halved sides at or above the
            // request, so the result never drops below reqWidth x reqHeight and is always a power
            // of two.
            while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight)
            {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        // Cleared so the same object can go straight to the real decode.
        options.inJustDecodeBounds = false;
        return options;
    }

    public static boolean savePng(Bitmap bitmap, File file)
    {
        return save(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveJpeg(Bitmap bitmap, File file)
    {
        return save(bitmap, file, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Saves the bitmap as a JPEG of the given quality (0-100) at path and lets the media scanner
     * know, so the picture shows up in the gallery.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path, int quality)
    {
        if (path == null || path.length() == 0)
        {
            return false;
        }
        File file = new File(path);
        boolean saved = save(bitmap, file, Bitmap.CompressFormat.JPEG, quality);
        // The broadcast is sent only after a successful write and only when a context is given.
        if (saved && context != null)
        {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return saved;
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality)
    {
        if (bitmap == null || file == null)
        {
            return false;
        }
        // Missing parent folders are created first so that opening the stream does not fail on a
        // new directory.
        FileUtils.createParentDirs(file.getPath());
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            // The result is what compress reported; an exception while opening or writing gives
            // false, and a failed close is only logged.
            boolean written = bitmap.compress(format, quality, out);
            out.flush();
            return written;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
