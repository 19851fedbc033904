/*
 * Records the most recent Activity through lifecycle callbacks registered on the Application in
 * init, and hands it out from getContext, falling back to the Application. The Activity is held
 * only weakly, so a tracked screen can still be collected, and getContext returns null until init
 * has run.
 */
package com.velrivex.youyu.lib.view.drop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps track of the Activity on top, through the application's activity lifecycle callbacks,
 * for code that has no Context of its own (API classes, adapters).
 */
public class ActivityTracker
{
    /**
     * The Application the callbacks were registered on; comparing against it keeps a repeat init
     * with the same instance from registering a second set.
     */
    private static Application application;
    /**
     * Replaced on every create and resume, so it follows the Activity that last came to the front.
     */
    private static WeakReference<Activity> current;

    public static void init(Application app)
    {
        if (app == null || application == app)
        {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Only the tracked Activity clears it; destroying one that sits below the top one
                // leaves the reference as it is.
                if (current != null && current.get() == activity)
                {
                    current = null;
                }
            }
        });
    }

    /**
     * @return the Activity on top (the last one created or resumed and not yet destroyed), or the
     * Application when there is none; null only before init
     */
    public static Context getContext()
    {
        Activity activity = current != null ? current.get() : null;
        if (activity != null)
        {
            return activity;
        }
        return application;
    }
}
