/*
 * Offers a method that accepts a context and a URL and does nothing.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;

/**
 * 空实现
 */
public class EmptyHelper
{
    public static void doNothing(Context c, String url)
    {
    }
}
