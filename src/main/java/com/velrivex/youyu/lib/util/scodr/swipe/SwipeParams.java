/*
 * Read-only holder for one swipe's start and end coordinates, direction, enabled flag, listener
 * and scale ratio, exposed through getters.
 */
package com.velrivex.youyu.lib.util.scodr.swipe;

public class SwipeParams {

    //开始x坐标
    private float startX;
    //开始y坐标
    private float startY;
    //结束x坐标
    private float endX;
    //结束y坐标
    private float endY;
    //是否可用
    private boolean enabled;
    //方向
    private SwipeDirection direction;
    //监听器
    private SwipeListener listener;
    //比例
    private float ratio;

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public SwipeDirection getDirection() {
        return direction;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public SwipeListener getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Scales a position by ratio, e.g. ratio 0.5 turns 200 into 100; while ratio is 0, every
     * position maps to 0.
     */
    public float applyRatio(float position) {
        return ratio * position;
    }
}
