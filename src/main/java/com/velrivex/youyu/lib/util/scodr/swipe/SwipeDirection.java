/*
 * Lists the directions a swipe can take: four single sides, plus the VERTICAL and HORIZONTAL axes.
 */
package com.velrivex.youyu.lib.util.scodr.swipe;

public enum SwipeDirection {
    LEFT,
    RIGHT,
    /**
     * 上
     */
    TOP,
    /**
     * 下
     */
    BOTTOM,
    /**
     * 纵向
     */
    VERTICAL,
    /**
     * 水平
     */
    HORIZONTAL;
}
