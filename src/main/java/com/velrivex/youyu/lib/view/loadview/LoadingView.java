/*
 * Draws three dots across the content area and lights one at a time from an animator's progress
 * value. The animator exists only while the view is attached, shown and not released. Attach,
 * detach and visibility changes all call updateAnimation, which creates the animator once or tears
 * it down, and release blocks any restart.
 */
package com.velrivex.youyu.lib.view.loadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading animation: three dots that light up in turn while the view is attached and visible.
 */
public class LoadingView extends View
{
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Animator value from 0 to 1, read by onDraw to pick the lit dot.
     */
    private float progress;
    /**
     * Set only by release; once true, updateAnimation never creates an animator again.
     */
    private boolean released;

    public LoadingView(Context context)
    {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        paint.setColor(Color.parseColor("#FF3D55"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 60 x 20 dp unless the parent imposes a size; at density 2 that is 120 x 40 px.
        int width = resolveSize((int) (60 * density), widthMeasureSpec);
        int height = resolveSize((int) (20 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
        {
            return;
        }
        float cell = width / (float) DOTS;
        // Each dot takes a quarter of the smaller of its cell width and the height, so dots stay
        // round and spaced in a wide or a tall view; with 120 x 40 px of content the cell is 40,
        // the radius 10 and the lit dot 13.
        float radius = Math.min(cell, height) / 4f;
        float cy = getPaddingTop() + height / 2f;
        // Each third of a cycle lights the next dot: progress 0.5 gives 1, 0.9 gives 2, and the
        // modulo turns a final value of 1.0 (which gives 3) back into 0.
        int lit = (int) (progress * DOTS) % DOTS;
        for (int i = 0; i < DOTS; i++)
        {
            paint.setAlpha(i == lit ? 255 : 90);
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, i == lit ? radius * 1.3f : radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation()
    {
        if (!released && isAttachedToWindow() && isShown())
        {
            // A running animator is kept, so repeated visibility callbacks do not start a second
            // one.
            if (animator == null)
            {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(900L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        progress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        }
        else
        {
            stopAnimation();
        }
    }

    private void stopAnimation()
    {
        if (animator != null)
        {
            // Dropping the listener as well as the reference lets the next updateAnimation build a
            // fresh animator that runs again from 0.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Stops the animation for good (the host is going away).
     */
    public void release()
    {
        released = true;
        stopAnimation();
    }
}
