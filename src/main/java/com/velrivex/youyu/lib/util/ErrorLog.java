/*
 * Writes error-level Android log lines under the "super" tag, each prefixed with the calling
 * thread's name in brackets.
 */
package com.velrivex.youyu.lib.util;

import android.util.Log;

public final class ErrorLog
{
    private static boolean enabled = false;

    private static String buildMessage(String msg)
    {
        String threadName = Thread.currentThread().getName();
        // Every thread whose name starts with "super" is shown as just "super".
        if (threadName.startsWith("super"))
        {
            threadName = "super";
        }
        String str = "[" + threadName + "] " + msg;
        return str;
    }

    public static void logError(String msg)
    {
        Log.e("super", buildMessage(msg));
    }

}
