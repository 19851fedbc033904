/*
 * Turns an image url and a size code into an url carrying an imageView2 suffix. Each public method
 * maps the code to a width through widthOf, returns the url untouched when there is no width, and
 * otherwise lets append add the suffix after "?" or "&".
 */
package com.velrivex.youyu.lib.http;

/**
 * Appends the Qiniu image-processing suffix (imageView2) that asks the image server for a
 * smaller copy. Size codes: "0" smallest ... "5" largest; "-1" (or any other code) keeps the
 * original. A null url, a local path or an url that has a suffix already is returned as it is.
 */
public class ImageUrlSuffix {

    /**
     * Index i holds the width for size code i, so the valid codes are 0 to 5.
     */
    private static final int[] WIDTHS = {150, 300, 480, 720, 960, 1080};

    /** A picture scaled to fit the code's width. */
    public static String appendShowSuffix(String url, String sizeCode) {
        int width = widthOf(sizeCode);
        if (width <= 0) {
            return url;
        }
        return append(url, "imageView2/2/w/" + width);
    }

    /** An avatar: a square crop of the code's width. */
    public static String appendAvatarShowSuffix(String url, String sizeCode) {
        int width = widthOf(sizeCode);
        if (width <= 0) {
            return url;
        }
        // Mode 1 with equal w and h gives a square crop: code "2" adds "imageView2/1/w/480/h/480".
        return append(url, "imageView2/1/w/" + width + "/h/" + width);
    }

    /** A head picture; "-1" keeps the original. */
    public static String appendHeadSuffix(String url, String sizeCode) {
        return appendAvatarShowSuffix(url, sizeCode);
    }

    /** A full-screen picture. */
    public static String appendImageSuffix(String url, String sizeCode) {
        return appendShowSuffix(url, sizeCode);
    }

    private static int widthOf(String sizeCode) {
        try {
            int index = Integer.parseInt(sizeCode);
            // Negative or too large indexes give -1, the same as an unparsable code; a null code
            // also lands in the catch, since parseInt throws NumberFormatException for it.
            return index >= 0 && index < WIDTHS.length ? WIDTHS[index] : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String append(String url, String suffix) {
        if (url == null || !url.startsWith("http") || url.contains("imageView2/")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + suffix;
    }
}
