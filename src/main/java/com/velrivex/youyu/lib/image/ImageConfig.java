/*
 * Holds one process-wide flag, enabled, which starts false until a caller sets it.
 */
package com.velrivex.youyu.lib.image;

public class ImageConfig
{
    public static boolean enabled = false;
}
