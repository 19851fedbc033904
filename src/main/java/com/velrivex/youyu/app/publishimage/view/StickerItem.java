/*
 * Holds one sticker placed on an image: its bitmap, the matrix that draws it, and a frame with
 * delete and rotate handles drawn around it. setBitmap must run first, because it creates the
 * matrix and every rectangle that moveBy, scaleAndRotate and draw later change. moveBy shifts
 * everything by a drag delta. scaleAndRotate turns a drag of the rotate handle into a scale and
 * rotation about the sticker's centre. The frame and handle rectangles stay unrotated, and draw
 * rotates the canvas for them instead. lastRotateRect and lastDeleteRect receive the rotation, so
 * they follow where the handles appear on screen.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.util.DisplayUtil;

/**
 * 贴纸对象数据
 */
public class StickerItem {
    /**
     * 贴纸位图数据
     */
    public Bitmap bitmap;

    /**
     * 贴纸矩阵数据
     */
    public Matrix matrix;

    /**
     * 边框颜色画笔对象
     */
    private Paint borderPaint;

    /**
     * 边框信息
     */
    private RectF borderRect;

    /**
     * 移除贴纸框信息
     */
    private RectF deleteRect;

    /**
     * 旋转信息
     */
    private RectF rotateRect;

    /**
     * 最后一次显示的矩阵
     */
    RectF originalBounds;

    /**
     * 最后一次显示的旋转
     */
    RectF lastRotateRect;

    /**
     * 最后一次显示的删除
     */
    RectF lastDeleteRect;

    /**
     * 默认默认边框间距
     */
    private int borderPadding = 5;

    /**
     * 处理按钮大小默认 22
     */
    private int handleSize = 22;

    /**
     * 边框圆角半径
     */
    private int cornerRadius = 10;

    /**
     * 移除贴纸框图片资源
     */
    private static Bitmap deleteIcon;

    /**
     * 绘制移除源的矩阵
     */
    private Rect iconSrcRect;

    /**
     * 宽度
     */
    private float originalWidth;

    /**
     * 旋转按钮图片资源
     */
    private static Bitmap rotateIcon;

    /**
     * 初始化默认 默认旋转为0
     */
    private float rotation = 0;

    /**
     * 可见的
     */
    boolean visible = false;

    StickerItem(Context context) {
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Alpha 153 of 255 draws the frame at 60% opacity.
        borderPaint.setAlpha(153);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        // The two handle icons are static, so they are decoded once, from the first context given,
        // and shared by every sticker.
        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sticker_delete);
        if (rotateIcon == null)
            rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sticker_rotate);
    }

    /**
     * 设置位图数据
     *
     * @param bitmap 位图数据
     * @param view   Sticker容器  View
     */
    public void setBitmap(Bitmap bitmap, View view) {
        this.bitmap = bitmap;
        // 适配尺寸 Dp
        this.handleSize = DisplayUtil.dpToPx(view.getContext(), 10);
        this.borderPadding = DisplayUtil.dpToPx(view.getContext(), 2);
        this.cornerRadius = DisplayUtil.dpToPx(view.getContext(), 3);

        // 贴纸图片矩阵信息
        int newWidth = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        int newHeight = (newWidth * bitmap.getHeight()) / bitmap.getWidth();

        int startx = (view.getWidth() >> 1) - (newWidth >> 1);
        int starty = (view.getHeight() >> 1) - (newHeight >> 1);

        originalBounds = new RectF(startx, starty, startx + newWidth, starty + newHeight);
        matrix = new Matrix();
        // Translating first and then scaling about the new top-left corner maps the bitmap's (0,0)
        // to that corner and its full size onto originalBounds.
        matrix.postTranslate(originalBounds.left, originalBounds.top);
        matrix.postScale((float) newWidth / (float) bitmap.getWidth(), (float) newHeight / (float) bitmap.getHeight(), originalBounds.left, originalBounds.top);

        // originalWidth is the reference for the 0.15x to 2x scale limits in scaleAndRotate.
        originalWidth = originalBounds.width();
        visible = true;
        borderRect = new RectF(originalBounds);
        expandBorder();

        iconSrcRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

        // Each handle is centred on a frame corner: delete on the bottom-left, rotate on the
        // top-right.
        deleteRect = new RectF(borderRect.left - handleSize, borderRect.bottom - handleSize, borderRect.left + handleSize, borderRect.bottom + handleSize);
        rotateRect = new RectF(borderRect.right - handleSize, borderRect.top - handleSize, borderRect.right + handleSize, borderRect.top + handleSize);

        // These copies start equal to the drawn handles but later receive the rotation, so they
        // track where the handles appear on screen.
        lastRotateRect = new RectF(rotateRect);
        lastDeleteRect = new RectF(deleteRect);
    }

    /**
     * 展开边框
     */
    private void expandBorder() {
        // Growing all four sides equally keeps the frame's centre on the sticker's centre, which
        // draw relies on when it rotates about borderRect.
        borderRect.left -= borderPadding;
        borderRect.right += borderPadding;
        borderRect.top -= borderPadding;
        borderRect.bottom += borderPadding;
    }

    void moveBy(float tx, float ty) {
        // Every rectangle gets the same delta, so the bitmap, frame and handles move together. The
        // rotation is kept separately and is unchanged.
        matrix.postTranslate(tx, ty);
        originalBounds.offset(tx, ty);
        borderRect.offset(tx, ty);
        deleteRect.offset(tx, ty);
        rotateRect.offset(tx, ty);
        lastRotateRect.offset(tx, ty);
        lastDeleteRect.offset(tx, ty);
    }

    void scaleAndRotate(float tx, float ty) {
        //1.缩放
        float mCenterPoint_X = originalBounds.centerX();
        float mCenterPoint_Y = originalBounds.centerY();

        // The scale factor is the ratio of the drag point's distance from the sticker centre after
        // and before the move, measured from the rotated handle position. Example: a handle 100 px
        // from the centre, dragged to 150 px, gives scale 1.5.
        float oldCenterToCircleCenterX = lastRotateRect.centerX() - mCenterPoint_X;
        float oldCenterToCircleCenterY = lastRotateRect.centerY() - mCenterPoint_Y;
        float newCenterToCircleCenterX = lastRotateRect.centerX() + tx - mCenterPoint_X;
        float newCenterToCircleCenterY = lastRotateRect.centerY() + ty - mCenterPoint_Y;
        float oldDistance = (float) Math.sqrt(oldCenterToCircleCenterX * oldCenterToCircleCenterX + oldCenterToCircleCenterY * oldCenterToCircleCenterY);
        float newDistance = (float) Math.sqrt(newCenterToCircleCenterX * newCenterToCircleCenterX + newCenterToCircleCenterY * newCenterToCircleCenterY);
        float scale = newDistance / oldDistance;
        float newWidth = originalBounds.width() * scale;
        // A step that would take the width below 0.15 or above 2 times the starting width is
        // dropped whole, including its rotation.
        if (newWidth / originalWidth < 0.15f) {
            return;
        }
        if (newWidth / originalWidth > 2.0f) {
            return;
        }

        matrix.postScale(scale, scale, originalBounds.centerX(), originalBounds.centerY());

        // originalBounds is passed to scaleRect with the same factor. The frame and both handle
        // sets are then rebuilt from it in their unrotated positions.
        RectFUtils.scaleRect(originalBounds, scale);

        borderRect.set(originalBounds);
        expandBorder();

        rotateRect.offsetTo(borderRect.right - handleSize, borderRect.top - handleSize);
        deleteRect.offsetTo(borderRect.left - handleSize, borderRect.bottom - handleSize);

        lastRotateRect.offsetTo(borderRect.right - handleSize, borderRect.top - handleSize);
        lastDeleteRect.offsetTo(borderRect.left - handleSize, borderRect.bottom - handleSize);

        //2.旋转
        float dot = oldCenterToCircleCenterX * newCenterToCircleCenterX + oldCenterToCircleCenterY * newCenterToCircleCenterY;
        double cosTheta = dot / (oldDistance * newDistance);
        if (cosTheta > 1 || cosTheta < -1) {
            return;
        }
        float cross = oldCenterToCircleCenterX * newCenterToCircleCenterY - oldCenterToCircleCenterY * newCenterToCircleCenterX;
        // A positive cross product gives a positive angle, which postRotate and canvas.rotate
        // apply clockwise on the y-down screen.
        int clockwise = cross > 0 ? 1 : -1;
        float angle = (float) Math.toDegrees(Math.acos(cosTheta));

        angle = clockwise * angle;

        rotation += angle;
        matrix.postRotate(angle, originalBounds.centerX(), originalBounds.centerY());

        // The handle copies were just reset to their unrotated spots, so they are given the total
        // rotation, not this step's angle.
        RectFUtils.rotateRect(lastRotateRect, originalBounds.centerX(), originalBounds.centerY(), rotation);
        RectFUtils.rotateRect(lastDeleteRect, originalBounds.centerX(), originalBounds.centerY(), rotation);

    }

    void draw(Canvas canvas) {
        // The matrix already holds translation, scale and rotation, so the bitmap needs no canvas
        // rotation. Only the frame and handles need it, and they are drawn only while visible.
        canvas.drawBitmap(bitmap, matrix, null);
        if (visible) {
            canvas.save();
            canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());

            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            canvas.drawBitmap(deleteIcon, iconSrcRect, deleteRect, null);
            canvas.drawBitmap(rotateIcon, iconSrcRect, rotateRect, null);
            canvas.restore();
        }
    }

}
