/*
 * Routes every touch through a GestureDetector built in init; its callbacks forward single taps to
 * clickListener and, on a double tap, first add a heart ImageView at the tap point and then call
 * onDoubleTap2. showLike adds one heart per call and animates it with ViewAnimator, removing it
 * when the animation ends. release nulls the detector, after which touches fall back to
 * FrameLayout handling and showLike does nothing.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivex.youyu.lib.view.animation.AnimatorBuilder;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;

/**
 * Transparent layer over a picture: a single tap and a double tap are reported separately, and
 * a double tap pops a heart where the finger was (showLikeAtCenter pops it in the middle).
 */
public class LikeAnimationView extends FrameLayout
{
    public interface OnViewClickListener
    {
        void onSingleTap(MotionEvent event);

        void onDoubleTap2();
    }

    private GestureDetector gestureDetector;
    private OnViewClickListener clickListener;

    public LikeAnimationView(Context context)
    {
        super(context);
        init(context);
    }

    public LikeAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LikeAnimationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Claiming ACTION_DOWN is what lets the rest of the gesture reach this view;
                // without it no tap or double tap would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (clickListener != null)
                {
                    clickListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // The heart is added before the listener runs, so it shows even when no listener
                // is set.
                showLike(e.getX(), e.getY());
                if (clickListener != null)
                {
                    clickListener.onDoubleTap2();
                }
                return true;
            }
        });
    }

    public void setOnViewClick(OnViewClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (gestureDetector == null)
        {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void showLikeAtCenter()
    {
        showLike(getWidth() / 2f, getHeight() / 2f);
    }

    private void showLike(float x, float y)
    {
        if (gestureDetector == null)
        {
            return;
        }
        // At density 3 the heart is 240 px square, and a tap at (500, 400) gives margins 380 and
        // 280, centring it on the finger.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.mipmap.like_image_pn);
        heart.setContentDescription("赞");
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = (int) (x - size / 2f);
        params.topMargin = (int) (y - size / 2f);
        addView(heart, params);

        // The five scale and alpha keyframes land every 200 ms of the 800 ms run, so the heart
        // pops in, holds, then grows and fades; the four translationY keyframes land every 266.7
        // ms and lift it by half its size only in the final stretch.
        ViewAnimator.animate(heart)
                .scale(0.6f, 1.2f, 1.0f, 1.0f, 1.3f)
                .alpha(0.0f, 1.0f, 1.0f, 1.0f, 0.0f)
                .translationY(0f, 0f, 0f, -size / 2f)
                .duration(800L)
                .onEnd(new AnimatorBuilder.AnimationEndListener()
                {
                    @Override
                    public void onEnd()
                    {
                        // Each heart removes itself, so finished hearts don't pile up as children
                        // when double taps repeat.
                        removeView(heart);
                    }
                })
                .start();
    }

    /**
     * Drops the listener and any heart still on screen.
     */
    public void release()
    {
        clickListener = null;
        gestureDetector = null;
        removeAllViews();
    }
}
