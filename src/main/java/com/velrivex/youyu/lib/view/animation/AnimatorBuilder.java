/*
 * Collects animation settings in package-visible fields that the ViewAnimator constructor reads:
 * each property call appends a name with its keyframe array, while duration, repeat count and the
 * two listeners are plain overwrites where the last call wins. start hands the builder to a new
 * ViewAnimator, so starting the same builder twice gives two independent running sets.
 */
package com.velrivex.youyu.lib.view.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain started by {@link ViewAnimator#animate(View...)}: properties with their keyframes,
 * duration, repeat and listeners; {@link #start()} runs it.
 */
public class AnimatorBuilder
{
    public interface AnimationStartListener
    {
        void onStart();
    }

    public interface AnimationEndListener
    {
        void onEnd();
    }

    static class Property
    {
        final String name;
        /**
         * The keyframe array is kept as given, not copied.
         */
        final float[] values;

        Property(String name, float[] values)
        {
            this.name = name;
            this.values = values;
        }
    }

    final View[] views;
    final List<Property> properties = new ArrayList<>();
    /**
     * Milliseconds, applied to every property at once by the set.
     */
    long duration = 300L;
    int repeatCount = 0;
    AnimationStartListener startListener;
    AnimationEndListener endListener;

    AnimatorBuilder(View[] views)
    {
        // A null views array becomes empty, so the animator loop has nothing to iterate rather
        // than throwing.
        this.views = views != null ? views : new View[0];
    }

    public AnimatorBuilder translationX(float... values)
    {
        return property("translationX", values);
    }

    public AnimatorBuilder translationY(float... values)
    {
        return property("translationY", values);
    }

    public AnimatorBuilder alpha(float... values)
    {
        return property("alpha", values);
    }

    /**
     * Scales both axes through the given factors.
     */
    public AnimatorBuilder scale(float... values)
    {
        property("scaleX", values);
        // Both axes get an entry sharing the same values array, so they stay in step.
        return property("scaleY", values);
    }

    public AnimatorBuilder duration(long duration)
    {
        this.duration = duration;
        return this;
    }

    /**
     * @param repeatCount extra runs after the first; -1 repeats until cancelled
     */
    public AnimatorBuilder repeatCount(int repeatCount)
    {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimatorBuilder onStart(AnimationStartListener listener)
    {
        this.startListener = listener;
        return this;
    }

    public AnimatorBuilder onEnd(AnimationEndListener listener)
    {
        this.endListener = listener;
        return this;
    }

    public ViewAnimator start()
    {
        return new ViewAnimator(this).start();
    }

    private AnimatorBuilder property(String name, float[] values)
    {
        // Null or empty keyframes add nothing, so that property is simply not animated.
        if (values != null && values.length > 0)
        {
            properties.add(new Property(name, values));
        }
        return this;
    }
}
