/*
 * Answers whether a path names an existing file strictly larger than a byte threshold, so callers
 * can skip compressing small or missing images.
 */
package com.velrivex.youyu.lib.util.compress;

import java.io.File;

/**
 * Decides whether an image file is worth compressing.
 */
public class CompressPredicate
{
    /**
     * @param thresholdBytes files larger than this many bytes need compressing
     * @param path           the image file
     * @return true for an existing file larger than thresholdBytes
     */
    public static boolean needCompress(long thresholdBytes, String path)
    {
        if (path == null || path.length() == 0)
        {
            return false;
        }
        File file = new File(path);
        // The comparison is strictly greater: with a threshold of 102400, a file of exactly 102400
        // bytes is not compressed.
        return file.exists() && file.length() > thresholdBytes;
    }
}
