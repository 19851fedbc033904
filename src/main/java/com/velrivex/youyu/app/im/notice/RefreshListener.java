package com.velrivex.youyu.app.im.notice;

/**
 * Kept in the single refresh slot of ImListenerHolder; setting a new one replaces it.
 */
public interface RefreshListener {
    void onRefresh();
}
