package com.martin.ads.omoshiroilib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.martin.ads.omoshiroilib.glessential.GLRootView;

/**
 * Stand-in for Omoshiroi's BitmapUtils frame capture. The real one reads the pixels of the GL
 * surface current on the render thread; here the render thread's current surface is a GLRootView,
 * whose frame is drawn into the bitmap.
 */
public class BitmapUtils {
    private static final ThreadLocal<GLRootView> currentSurface = new ThreadLocal<>();

    /**
     * Called by the renderer around the events it runs on its thread.
     */
    public static void bindSurface(GLRootView surface) {
        if (surface == null) {
            currentSurface.remove();
        } else {
            currentSurface.set(surface);
        }
    }

    /**
     * Captures the current frame at the given size; null when called off the render thread or
     * with an empty size.
     */
    public static Bitmap captureFrame(int width, int height) {
        GLRootView surface = currentSurface.get();
        if (surface == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        surface.drawFrame(new Canvas(bitmap));
        return bitmap;
    }
}
