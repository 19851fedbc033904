/*
 * Only parseJson and hasNewApp must be overridden; the other hooks do nothing.
 */
package com.vector.update_app;

/**
 * Stand-in for update-app's UpdateCallback: onBefore before the check, onAfter when its answer (or
 * failure) came, parseJson turns the answer into an UpdateAppBean, then hasNewApp or noNewApp.
 */
public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp() {
    }
}
