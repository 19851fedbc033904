/*
 * Tip bar that slides in from above its own position and slides back up out of sight. showText and
 * hide each run a 500 ms TranslateAnimation measured in the view's own height. showTemporarily and
 * showTextIfVisible use a Handler on the calling thread to schedule hide 1500 ms later. hide tells
 * an optional AnimationFinishListener before the view becomes GONE.
 */
package com.velrivex.youyu.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * <p>
 * 顶部提示，自上滑入、向上滑出
 * </p>
 *
 */
@SuppressLint("AppCompatCustomView")
public class TopAssistTextView extends TextView {

    public TopAssistTextView(Context context) {
        super(context);
    }

    public TopAssistTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopAssistTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showText(String text) {
        setText(text);
        // A Y offset of -1 relative to self means one full view height above the resting place, so
        // the text enters from the top edge.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
                0);
        animation.setDuration(500);
        startAnimation(animation);
        // Set to visible at once so the animation can be seen. A later hide sets GONE again.
        setVisibility(VISIBLE);
    }

    public void hide() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs before setVisibility(GONE), so when it is called the view is
                // still in the layout.
                if (animationFinishListener != null) {
                    animationFinishListener.onAnimationFinish();
                }
                setVisibility(GONE);
            }
        });
        startAnimation(animation);
    }

    public void showTemporarily(String text) {
        showText(text);
        // The no-argument Handler posts to the calling thread's looper. The hide starts 1500 ms
        // after the show began, leaving 1000 ms fully shown after the 500 ms entrance. Each call
        // posts its own hide, and none are cancelled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hide();
            }
        }, 1500);
    }

    public interface AnimationFinishListener {
        void onAnimationFinish();
    }

    private AnimationFinishListener animationFinishListener;

    public void setAnimationFinishListener(AnimationFinishListener listener) {
        this.animationFinishListener = listener;
    }

    /**
     * 仅在可见时更新文本，并在延时后隐藏
     */
    public void showTextIfVisible(String text) {
        // A hidden or GONE view ignores the call completely and no hide is posted.
        if (getVisibility() == VISIBLE) {
            setText(text);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hide();
                }
            }, 1500);
        }
    }

}
