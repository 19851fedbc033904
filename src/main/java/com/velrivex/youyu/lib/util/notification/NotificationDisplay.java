/*
 * Posts app notifications through one NotificationManager and one NotificationCompat.Builder kept
 * in static fields and shared by every call. init must run first. It fills both fields once, and
 * later init calls leave them as they are, so the channel name and small icon come from the first
 * call. The show methods then change the shared builder and notify under the caller's ID, so
 * settings such as the lights, auto-cancel and the content intent carry over to later
 * notifications. Until init has run, every show method does nothing.
 */
package com.velrivex.youyu.lib.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationDisplay {

    /**
     * Created by init and reused by every show call, so each setting stays on it until it is
     * overwritten.
     */
    private static NotificationCompat.Builder builder;
    private static NotificationManager manager;

    static void init(final Context context, String title, String desc, String ticker, int drawable, boolean defaultSetting) {
        // Runs only while manager is unset, so only the first call with a non-null context
        // configures anything.
        if (context != null && manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8+ shows a notification only on one of the app's channels
            if (Build.VERSION.SDK_INT >= 26) {
                // The package name serves as the channel ID, the same ID the builder below posts
                // to; title becomes the channel's visible name.
                manager.createNotificationChannel(new NotificationChannel(context.getPackageName(), title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new NotificationCompat.Builder(context, context.getPackageName());
            // Default tap target: an empty Intent with flag value 16, later replaced by
            // showNotificationForActivity or showNotificationFromJson.
            PendingIntent pendingIntent = PendingIntentFactory.createPendingIntent(context, 16);
            // If no PendingIntent came back or the API level is below 16, the builder is left
            // without title, icon or intent.
            if (pendingIntent != null && Build.VERSION.SDK_INT >= 16) {
                builder.setContentTitle(title)
                        .setContentText(desc)
                        .setContentIntent(pendingIntent)
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(false)
                        .setSmallIcon(drawable);
                // Vibration is the only default turned on here; the lights are set later by
                // showNotification.
                if (defaultSetting) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
            }
        }

    }

    static void showNotification(String title, String desc, String ticker, int notifyID) {
        if (builder != null && manager != null) {
            // Overwrites title, text and ticker on each call and adds a green light that is on for
            // 1000 ms and off for 1500 ms.
            builder.setContentTitle(title)
                    .setContentText(desc)
                    .setLights(Color.GREEN, 1000, 1500)
                    .setTicker(ticker);
            Notification notification = builder.build();
            // A later notify with the same notifyID replaces this notification instead of adding a
            // second one.
            manager.notify(notifyID, notification);
        }
    }

    static void cancelAll() {
        if (manager != null) {
            manager.cancelAll();
        }
    }

    static void showNotificationForActivity(final Context context, Class cls, int notifyID) {
        if (context != null && cls != null && builder != null && manager != null) {
            Intent intent = new Intent(context, cls);
            // SINGLE_TOP keeps an instance of cls that is already on top from being started again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity
            // and updates its extras, so an older notification's tap gets the newest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification when it is tapped; because the builder is
            // shared, it stays on for every later notification too.
            Notification notification = builder.setAutoCancel(true).build();
            manager.notify(notifyID, notification);
        }
    }

    static void showNotificationFromJson(final Context context, String json, int notifyID, String reflect) {
        // Does nothing for a null or empty json, or before init.
        if (context != null && builder != null && manager != null && json != null && json.length() > 0) {
            try {
                Intent intent;
                JSONObject obj = new JSONObject(json);
                // A missing or JSON-null url posts nothing.
                if (obj.isNull("url")) {
                    return;
                }
                String url = obj.getString("url");
                if (url == null || url.length() <= 0) {
                    return;
                }
                // Any url starting with http opens the web view activity and passes the url as an
                // extra.
                if (url.startsWith("http")) {
                    String packName = "com.velrivex.youyu.activity.ShowWebViewActivity";
                    Class para = Class.forName(packName);
                    intent = new Intent(context, para);
                    // Any reflect other than "0" is appended to the url and marked with point=true
                    // and type=1; "0" sends type=0 and the url as given.
                    if (!"0".equals(reflect)) {
                        url += reflect;
                        intent.putExtra("point", true);
                        intent.putExtra("type", 1);
                    } else {
                        intent.putExtra("type", 0);
                    }
                    intent.putExtra("url", url);
                } else {
                    String packName = "com.velrivex.youyu.activity."
                            + url.substring(url.lastIndexOf("/") + 1, url.length());
                    Class para = Class.forName(packName);
                    intent = new Intent(context, para);
                    if (!obj.isNull("param")) {
                        JSONArray arr = obj.getJSONArray("param");
                        if (arr != null) {
                            if (arr.length() > 0) {
                                // Only the first object of the param array is read, and each of
                                // its keys becomes an intent extra.
                                JSONObject jSONObj = arr.getJSONObject(0);
                                Iterator iterator = jSONObj.keys();

                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    Object value = jSONObj.get(key);
                                    // Only Integer, String, Boolean, Float and Double values are
                                    // copied; any other value, such as a Long or a nested object,
                                    // is dropped.
                                    if (value instanceof Integer) {
                                        intent.putExtra(key, ((Integer) value).intValue());
                                    } else if (value instanceof String) {
                                        intent.putExtra(key, (String) value);
                                    } else if (value instanceof Boolean) {
                                        intent.putExtra(key, ((Boolean) value).booleanValue());
                                    } else if (value instanceof Float) {
                                        intent.putExtra(key, ((Float) value).floatValue());
                                    } else if (value instanceof Double) {
                                        intent.putExtra(key, ((Double) value).doubleValue());
                                    }
                                }
                            }
                        }
                    }
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                Notification notification = builder.setAutoCancel(true).build();
                manager.notify(notifyID, notification);
            } catch (JSONException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
