/*
 * Shows toasts through one reused Toast and one reused text view, so a new message replaces the
 * text and duration of the current toast instead of queueing another. Every public method passes
 * the application context, so the static fields never hold an activity. Any exception while
 * showing is printed and swallowed.
 */
package com.velrivex.youyu.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil
{
    @SuppressLint("StaticFieldLeak") private static View toastView;
    private static Toast toast;

    public static void showShort(Context context, CharSequence message)
    {
        if (context != null)
        {
            showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    }

    public static void showNoNetwork(Context context)
    {
        if (context != null)
        {
            showToast(context.getApplicationContext(), "没有网络连接，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    public static void showLong(Context context, CharSequence message)
    {
        if (context != null)
        {
            showToast(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    @SuppressLint("ShowToast")
    private static void ensureToast(Context context)
    {
        if (context != null)
        {
            if (toast == null)
            {
                toast = new Toast(context);
            }
            if (toastView == null)
            {
                // A view taken from a makeText toast gives the bare Toast the standard text
                // layout, which setText needs.
                toastView = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
            }
            toast.setView(toastView);
        }
    }

    private static void showToast(Context context, CharSequence message, int duration)
    {
        if (context != null)
        {
            try
            {
                ensureToast(context);
                toast.setText(message);
                toast.setDuration(duration);
                toast.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
