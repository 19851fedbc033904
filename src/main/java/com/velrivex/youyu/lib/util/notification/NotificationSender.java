/*
 * Public entry points that post notification ID 102 in three steps on API 16 and above. They set
 * up the shared builder, post the title and text, then post again with a tap target, which
 * replaces the first notification under the same ID. The tap target is either a given activity
 * class or one resolved from a JSON string; cancelAll clears every notification the manager holds.
 */
package com.velrivex.youyu.lib.util.notification;

import android.content.Context;
import android.os.Build;

public class NotificationSender {
    public static void showNotification(Context context, String title, String desc, String ticker,
                                        int drawableId, Class cls, boolean isDefault) {
        // Below API 16 nothing is set up or posted.
        if (Build.VERSION.SDK_INT >= 16) {
            NotificationDisplay.init(context, title, desc, ticker, drawableId, isDefault);
            NotificationDisplay.showNotification(title, desc, ticker, 102);
            NotificationDisplay.showNotificationForActivity(context, cls, 102);
        }
    }

    public static void showNotificationForUrl(Context context, String title, String desc, String ticker,
                                              int drawable, String url, boolean isDefault) {
        if (Build.VERSION.SDK_INT >= 16) {
            NotificationDisplay.init(context, title, desc, ticker, drawable, isDefault);
            NotificationDisplay.showNotification(title, desc, ticker, 102);
            // Passing reflect "0" opens a web url exactly as given, with no suffix.
            NotificationDisplay.showNotificationFromJson(context, url, 102, "0");
        }
    }

    public static void showNotificationWithParam(Context context, String title, String desc, String ticker,
                                                 int drawable, String url, String reflect, boolean isDefault) {
        if (Build.VERSION.SDK_INT >= 16) {
            NotificationDisplay.init(context, title, desc, ticker, drawable, isDefault);
            NotificationDisplay.showNotification(title, desc, ticker, 102);
            NotificationDisplay.showNotificationFromJson(context, url, 102, reflect);
        }
    }

    public static void cancelAll() {
        NotificationDisplay.cancelAll();
    }
}
