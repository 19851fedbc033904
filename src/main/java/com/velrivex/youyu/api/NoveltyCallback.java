/*
 * Callback contract with a single hook for when an operation completes.
 */
package com.velrivex.youyu.api;

public interface NoveltyCallback {
    void onComplete();
}
