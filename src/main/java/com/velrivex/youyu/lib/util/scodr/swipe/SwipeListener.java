/*
 * Callback pair reporting when a swipe begins and when it ends.
 */
package com.velrivex.youyu.lib.util.scodr.swipe;

public interface SwipeListener {
    public void onSwipeStart();
    public void onSwipeEnd();
}
