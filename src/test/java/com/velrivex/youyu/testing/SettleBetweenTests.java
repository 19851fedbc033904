/*
 * Holds back the setup of each Robolectric test while another thread runs the app's code, polling
 * every 10 ms. onSetupApplicationState does the waiting, and appCodeRunning does the check by
 * scanning the stacks of all threads.
 */
package com.velrivex.youyu.testing;

import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The tests of a run share one process, where a phone would have a new one: app work a test
 * leaves running on background threads (a request still waiting for its answer, say) may hand
 * its result to the main thread while Robolectric sets up the next test, before that test's
 * application exists, and Robolectric runs it there (and fails that test). Robolectric calls
 * this before it sets up each test: it waits until no background thread is running the app's
 * code (10 s at most); what that work posted before then is dropped with the old main queue.
 */
public class SettleBetweenTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // The deadline bounds the wait: a thread that stays in the app's code costs at most about
        // 10 s per test, and then setup goes on anyway.
        long end = System.currentTimeMillis() + 10000;
        while (appCodeRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and restores the interrupted flag for the
                // caller to see.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether a background thread is running the app's code (a request waiting for its answer, say). */
    public static boolean appCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped, and so are blocked, waiting and sleeping threads. A
            // thread in a blocking socket read still reports RUNNABLE, so a request waiting for
            // its answer counts as running.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // A frame of the app's package anywhere in the stack counts, even beneath library
                // frames.
                if (frame.getClassName().startsWith("com.velrivex.youyu.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
