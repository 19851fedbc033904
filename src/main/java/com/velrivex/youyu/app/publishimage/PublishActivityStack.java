/*
 * Keeps a static list of the activities opened during publishing so that finishAll can close them
 * together; activities join through addActivity and leave through removeActivity.
 */
package com.velrivex.youyu.app.publishimage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布流程Activity管理栈
 */
public class PublishActivityStack {
    private static List<Activity> activities = new ArrayList<>();

    /**
     * 向活动栈里加入一个Activity
     */
    static void addActivity(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                activities = new ArrayList<Activity>();
            }
            activities.add(activity);
        }
    }

    /**
     * 结束所有的Activity
     */
    public static void finishAll() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
            // Dropping the list after finishing means a later addActivity starts a fresh one
            // instead of reusing finished activities.
            activities = null;
        }
    }

    /**
     * 从栈中移除某个Activity
     */
    public static void removeActivity(Activity activity) {
        if (activities != null && activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }
}
