/*
 * Turns an AnimatorBuilder into one AnimatorSet: the constructor creates one ObjectAnimator per
 * non-null view per property, plays them all together under the builder's duration, and adds a
 * listener only when a start or end callback was given. Instances come only from
 * AnimatorBuilder.start, which starts the set at once; cancel stops it.
 */
package com.velrivex.youyu.lib.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Property animation of one or more views, built as a chain:
 * {@code ViewAnimator.animate(view).translationY(from, to).alpha(...).duration(300).onEnd(...).start()}.
 * Each property takes keyframe values spread evenly over the duration; all properties run
 * together. start() returns the running animator, which can be cancelled.
 */
public class ViewAnimator
{
    private final AnimatorSet animatorSet;

    ViewAnimator(AnimatorBuilder builder)
    {
        animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (View view : builder.views)
        {
            if (view == null)
            {
                continue;
            }
            for (AnimatorBuilder.Property property : builder.properties)
            {
                // The property is set through the view's setter by name; one view animated by
                // scale, alpha and translationY gives four animators, since scale contributes
                // scaleX and scaleY. With a single value it animates from the view's current value
                // to that value.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, property.name, property.values);
                if (builder.repeatCount != 0)
                {
                    // Any negative count means repeat forever; the set then never ends on its own,
                    // so an end listener runs only after cancel.
                    animator.setRepeatCount(builder.repeatCount < 0 ? ValueAnimator.INFINITE : builder.repeatCount);
                }
                animators.add(animator);
            }
        }
        animatorSet.playTogether(animators);
        // The set's duration overrides every child's, so the keyframes of all properties share one
        // timeline.
        animatorSet.setDuration(builder.duration);
        final AnimatorBuilder.AnimationStartListener startListener = builder.startListener;
        final AnimatorBuilder.AnimationEndListener endListener = builder.endListener;
        if (startListener != null || endListener != null)
        {
            animatorSet.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    if (startListener != null)
                    {
                        startListener.onStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (endListener != null)
                    {
                        endListener.onEnd();
                    }
                }
            });
        }
    }

    /**
     * Starts a chain for the given views.
     */
    public static AnimatorBuilder animate(View... views)
    {
        return new AnimatorBuilder(views);
    }

    ViewAnimator start()
    {
        animatorSet.start();
        return this;
    }

    /**
     * Stops the animation where it is (a repeating one included).
     */
    public void cancel()
    {
        animatorSet.cancel();
    }
}
