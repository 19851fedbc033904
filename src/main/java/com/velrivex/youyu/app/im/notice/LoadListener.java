package com.velrivex.youyu.app.im.notice;

/**
 * Kept in the single load slot of ImListenerHolder; setting a new one replaces it.
 */
public interface LoadListener {
    void onLoadComplete();
}
