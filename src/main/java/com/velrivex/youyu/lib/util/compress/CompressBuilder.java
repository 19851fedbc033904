/*
 * Compresses one image file in a blocking call. A bounds-only decode reads the size,
 * computeSampleSize picks the factor, and the real decode applies it. readDegree supplies the EXIF
 * rotation, and the upright bitmap is written as a JPEG to a new file. The builder holds only the
 * context and target directory; load returns it unchanged, and the path used is the one passed to
 * get.
 */
package com.velrivex.youyu.lib.util.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Luban-style image compression: the picture is sampled down by a factor chosen from its long
 * side and aspect ratio, turned upright by its EXIF orientation, and written as a JPEG (quality
 * 60) into the target directory.
 * Usage: {@code CompressBuilder.with(ctx).setTargetDir(dir).load(path).get(path)}.
 */
public class CompressBuilder
{
    private static final int QUALITY = 60;

    private final Context context;
    private String targetDir;

    private CompressBuilder(Context context)
    {
        this.context = context;
    }

    public static CompressBuilder with(Context context)
    {
        return new CompressBuilder(context);
    }

    public CompressBuilder setTargetDir(String targetDir)
    {
        this.targetDir = targetDir;
        return this;
    }

    public CompressBuilder load(String path)
    {
        return this;
    }

    /**
     * Compresses the image at path (blocking).
     *
     * @return the compressed file in the target directory
     * @throws IOException when the image can't be read or the result can't be written
     */
    public File get(String path) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the sizes at zero or below, so it is reported
        // before any pixel memory is spent.
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            throw new IOException("not an image: " + path);
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            throw new IOException("can't decode: " + path);
        }
        int degree = readDegree(path);
        if (degree != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same object, so the source is recycled only when a new
            // bitmap was made.
            if (rotated != bitmap)
            {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        // With no target directory the app cache directory is used, and "." only when there is
        // none.
        File dir = new File(targetDir != null ? targetDir
                : (context != null && context.getCacheDir() != null ? context.getCacheDir().getAbsolutePath() : "."));
        // The second exists check covers the directory appearing between the first check and
        // mkdirs, which then returns false.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists())
        {
            throw new IOException("can't create " + dir);
        }
        // Current millis plus a random 0 to 999, so two calls in the same millisecond usually get
        // different names.
        File out = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            stream.flush();
        }
        finally
        {
            // Runs even when writing throws, so the stream is closed and the bitmap's memory
            // released either way.
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    /**
     * Luban's rule: near-square pictures keep their size below a 1664 px long side, halve below
     * 4990 px, quarter below 10240 px; long and narrow ones are brought to about 1280 px on the
     * long side.
     */
    private static int computeSampleSize(int width, int height)
    {
        // Odd sides are rounded up to even before the ratio is taken, so 1001 counts as 1002.
        width = width % 2 == 1 ? width + 1 : width;
        height = height % 2 == 1 ? height + 1 : height;
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        float scale = (float) shortSide / longSide;
        // Ratios above 9:16 count as near-square: 3000x4000 has ratio 0.75 and a long side under
        // 4990, giving 2.
        if (scale <= 1 && scale > 0.5625)
        {
            if (longSide < 1664)
            {
                return 1;
            }
            else if (longSide < 4990)
            {
                return 2;
            }
            else if (longSide < 10240)
            {
                return 4;
            }
            else
            {
                // Very large near-square pictures use the long side over 1280, so 12000x12000
                // gives 9.
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        }
        else if (scale <= 0.5625 && scale > 0.5)
        {
            // Between 1:2 and 9:16 the factor is the long side over 1280, at least 1: 1080x1920
            // gives 1.
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        }
        else
        {
            // Since the long side times the ratio is the short side, this is about the short side
            // over 1280 rounded up: 3000x8000 gives 3.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    private static int readDegree(String path)
    {
        try
        {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (IOException e)
        {
            // Unreadable EXIF counts as no rotation, so compression continues with the picture as
            // decoded.
            return 0;
        }
    }
}
