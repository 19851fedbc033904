/*
 * Tracks created activities in a static list so that finishAll can close all of them at once.
 * BaseActivity pushes itself on creation and removes itself on back press or destruction.
 */
package com.velrivex.youyu.app.setinfo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();

    static void push(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                activities = new ArrayList<>();
            }
            activities.add(activity);
        }
    }


    public static void finishAll() {
        if (activities != null) {
            for (Activity anActivity : activities) {
                if (anActivity != null) {
                    anActivity.finish();
                }
            }
            // The list is dropped after finishing. The next push makes a new one, and remove does
            // nothing until then.
            activities = null;
        }
    }


    public static void remove(Activity mActivity) {
        if (activities != null && mActivity != null && activities.contains(mActivity)) {
            activities.remove(mActivity);
        }
    }

}
