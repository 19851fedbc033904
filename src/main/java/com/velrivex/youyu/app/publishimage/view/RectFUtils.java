/*
 * Static helpers that edit a RectF in place, scaling it about its centre or moving it by rotating
 * its centre around a point.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.graphics.RectF;

/**
 * RectF操作工具类
 */
public class RectFUtils {

    /**
     * 缩放RectF，在保持中心位置不变的情况下放大或缩小
     *
     * @param rectF 需要缩放的RectF
     * @param scale 缩放倍数
     */
    public static void scaleRect(RectF rectF, float scale) {
        float width = rectF.width();
        float height = rectF.height();
        // Half the change in size goes to each side; scale 1.5 on width 100 gives 25, so the width
        // becomes 150 with the centre fixed.
        float scaleWidth = (scale * width - width) / 2.0f;
        float scaleHeight = (scale * height - height) / 2.0f;
        rectF.left -= scaleWidth;
        rectF.top -= scaleHeight;
        rectF.right += scaleWidth;
        rectF.bottom += scaleHeight;
    }

    /**
     * 根据中心点坐标旋转RectF
     *
     * @param rectF 需要旋转的RectF
     * @param centerX 中心点坐标X
     * @param centerY 中心点坐标Y
     * @param rotate 旋转角度，单位：deg
     */
    public static void rotateRect(RectF rectF, float centerX, float centerY, float rotate) {
        float rectCenterX = rectF.centerX();
        float rectCenterY = rectF.centerY();
        float sin = (float) Math.sin(Math.toRadians(rotate));
        float cos = (float) Math.cos(Math.toRadians(rotate));
        // Only the centre is rotated and the rectangle is offset, not turned; e.g. centre (10,0)
        // around (0,0) by 90 degrees moves to (0,10).
        float dx = (centerX + (rectCenterX - centerX) * cos - (rectCenterY - centerY) * sin) - rectCenterX;
        float dy = (centerY + (rectCenterX - centerX) * sin + (rectCenterY - centerY) * cos) - rectCenterY;
        rectF.offset(dx, dy);
    }
}
