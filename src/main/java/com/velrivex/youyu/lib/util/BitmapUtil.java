/*
 * Downloads an image over HTTP, decodes it at full size and, when asked, softens it with repeated
 * box blurs. loadBitmap owns the connection and stream and releases both on every path. blur
 * copies the pixels into an int array and passes them back and forth with a second buffer through
 * boxBlur, which walks rows or columns via index. The result goes into a new ARGB_8888 bitmap and
 * the source is left untouched.
 */
package com.velrivex.youyu.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking bitmap download (call it off the main thread).
 */
public class BitmapUtil
{
    /**
     * Downloads and decodes the image at url, then blurs it with the given radius in pixels (0
     * or less: no blur), for use as a soft background picture.
     *
     * @return the bitmap, or null when the url can't be read or decoded
     */
    public static Bitmap loadBitmap(String url, int blurRadius)
    {
        if (url == null || url.length() == 0)
        {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try
        {
            // A URL whose connection is not an HttpURLConnection makes this cast throw, and the
            // ClassCastException catch turns that into null; a malformed URL is an IOException and
            // also gives null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds, so a stalled server ends as a
            // null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || blurRadius <= 0)
            {
                return bitmap;
            }
            return blur(bitmap, blurRadius);
        }
        catch (IOException | ClassCastException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Three passes of a horizontal and vertical box blur (close to a gaussian blur).
     */
    private static Bitmap blur(Bitmap source, int radius)
    {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++)
        {
            // Rows are blurred from pixels into buffer, then columns from buffer back into pixels,
            // so after the loop the finished image is in pixels.
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Sliding-window mean per line: each channel sum drops the pixel leaving and adds the pixel
     * entering, so after the initial fill the cost per pixel does not grow with the radius.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal)
    {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++)
        {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // Fills the window for position 0 with in-line indices only; with radius 2 it sums
            // positions 0 to 2 and count is 3, so edges average fewer pixels instead of padding.
            for (int i = -radius; i <= radius; i++)
            {
                if (i >= 0 && i < length)
                {
                    int p = in[index(line, i, w, horizontal)];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++)
            {
                // Each mean is a truncated division between 0 and 255, so shifting them back
                // together cannot spill into a neighbouring channel.
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
                int leaving = i - radius;
                int entering = i + radius + 1;
                if (leaving >= 0)
                {
                    int p = in[index(line, leaving, w, horizontal)];
                    a -= p >>> 24;
                    r -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                    count--;
                }
                if (entering < length)
                {
                    int p = in[index(line, entering, w, horizontal)];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal)
    {
        // In a horizontal pass the line is a row; in a vertical pass it is a column, so the
        // position steps by whole rows of w.
        return horizontal ? line * width + position : position * width + line;
    }
}
