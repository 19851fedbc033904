/*
 * Callback contract with one hook for a finished action and one for a failed one.
 */
package com.velrivex.youyu.api;

public interface NoveltyActionCallback {
    void onComplete();

    void onFailure();
}
