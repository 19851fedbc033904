/*
 * Computes a full-width display size from screen and image dimensions in one step; a zero entry
 * marks a side that could not be worked out.
 */
package com.velrivex.youyu.lib.util;

/**
 * Size of an image shown across the full screen width.
 */
public class ImageSizeUtil
{
    /**
     * Returns {width, height}: the image scaled to screenWidth, its height kept in proportion and
     * capped at screenHeight. Example: 1080x1920 screen, 2000x1000 image gives {1080, 540}. An
     * entry that cannot be computed (zero or negative sizes) is 0, for the caller to replace.
     */
    public static int[] computeImageSize(int screenWidth, int screenHeight, int imageWidth, int imageHeight)
    {
        int[] size = new int[]{0, 0};
        if (screenWidth <= 0)
        {
            return size;
        }
        size[0] = screenWidth;
        if (imageWidth > 0 && imageHeight > 0)
        {
            // Computed in long so a large width times a tall height, such as 1080 times 2,000,000,
            // cannot overflow int before the division.
            int height = (int) ((long) screenWidth * imageHeight / imageWidth);
            if (screenHeight > 0 && height > screenHeight)
            {
                height = screenHeight;
            }
            size[1] = height;
        }
        return size;
    }
}
