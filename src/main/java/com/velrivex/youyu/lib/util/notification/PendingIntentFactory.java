/*
 * Builds an activity PendingIntent around an empty Intent with request code 1 and the caller's
 * flags, or returns null without a context.
 */
package com.velrivex.youyu.lib.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class PendingIntentFactory {

    static PendingIntent createPendingIntent(Context context, int FLAG) {
        if (context == null) {
            return null;
        }
        return PendingIntent.getActivity(context,1,new Intent(),FLAG);
    }
}
