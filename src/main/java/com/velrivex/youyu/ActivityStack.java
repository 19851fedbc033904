/*
 * Keeps one process-wide list of activities so they can all be finished together. Callers register
 * each activity with addActivity, drop it with removeActivity, and call finishAll to finish every
 * registered one.
 */
package com.velrivex.youyu;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static List<Activity> activities;

    private static ActivityStack instance = null;

    private ActivityStack() {
        // The list is created only when getInstance builds the single instance, and the instance
        // methods are reachable only through that call.
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if ((activity != null) && (activities != null)) {
            activities.add(activity);
        }
    }

    public void finishAll() {
        if (activities != null) {
            // finishAll only calls finish on each entry and leaves the list unchanged; entries
            // leave the list only through removeActivity.
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public void removeActivity(Activity activity) {
        if ((activities != null) && (activity != null)) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

}
