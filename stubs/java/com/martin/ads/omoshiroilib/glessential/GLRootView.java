package com.martin.ads.omoshiroilib.glessential;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.martin.ads.omoshiroilib.filter.helper.FilterType;

/**
 * Stand-in for Omoshiroi's GLRootView, the camera preview surface. No camera device or GL renderer
 * runs here: the view shows a plain frame whose tint follows the chosen filter, and that frame is
 * what a capture returns.
 */
public class GLRootView extends View {
    private volatile FilterType filterType = FilterType.NONE;
    private volatile boolean frontCamera;

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFrame(FilterType filterType, boolean frontCamera) {
        this.filterType = filterType;
        this.frontCamera = frontCamera;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    /**
     * Draws the current frame: a dark preview tinted by the filter (lighter for the front camera).
     */
    public void drawFrame(Canvas canvas) {
        int base = frontCamera ? 0x50 : 0x30;
        int color;
        switch (filterType) {
            case BEAUTIFY_A:
                color = Color.rgb(base + 0x30, base + 0x20, base + 0x20);
                break;
            case NATURE:
                color = Color.rgb(base + 0x40, base, base + 0x10);
                break;
            case CLEAN:
                color = Color.rgb(base, base + 0x20, base + 0x30);
                break;
            case SWEETY:
                color = Color.rgb(base + 0x30, base + 0x10, base + 0x30);
                break;
            case LOLITA:
                color = Color.rgb(base, base, base + 0x40);
                break;
            case SUNSET:
                color = Color.rgb(base + 0x40, base + 0x20, base);
                break;
            default:
                color = Color.rgb(base, base, base);
                break;
        }
        canvas.drawColor(color);
    }
}
