/*
 * Keeps one Matrix, transform, that onDraw applies to the canvas before the drawee draws, so zoom
 * and pan are only a canvas transform. Touch events feed a ScaleGestureDetector and a
 * GestureDetector: pinch and double tap go through zoomBy, drags through onScroll, and both then
 * call limitTranslation to keep the picture in view. notifyZoom compares the scale with the zoomed
 * flag, and onTouchEvent uses canPanFurther and dragDx to tell the parent whether to keep out.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.interfaces.DraweeController;

/**
 * Picture view that zooms (pinch, or double tap to toggle 2x) and pans while zoomed. A single
 * tap is reported to a {@link SingleTapListener}; leaving and returning to the unzoomed state to
 * an {@link ImageScrollListener}. At the picture's edge a drag is left to the parent (ViewPager).
 */
public class ZoomableDrawView extends MImageView
{
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    public interface SingleTapListener
    {
        void onClick();
    }

    public interface ImageScrollListener
    {
        /**
         * The picture has been zoomed in from its fitted size.
         */
        void onZoomChanged();

        /**
         * The picture is back at its fitted size.
         */
        void onZoomReset();
    }

    /**
     * Identity means fitted and unzoomed; only uniform scales are applied, so MSCALE_X is the
     * zoom.
     */
    private final Matrix transform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF transformedBounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private SingleTapListener singleTapListener;
    private ImageScrollListener scrollListener;
    /**
     * Last reported zoom state, so listeners hear once per change rather than on every scale step.
     */
    private boolean zoomed;
    private float lastTouchX;
    /**
     * Horizontal movement of the current event since the previous one, positive for a rightward
     * drag.
     */
    private float dragDx;

    public ZoomableDrawView(Context context)
    {
        super(context);
        init(context);
    }

    public ZoomableDrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ZoomableDrawView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Claiming ACTION_DOWN is needed for GestureDetector to deliver the later tap,
                // double tap and scroll callbacks.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (singleTapListener != null)
                {
                    singleTapListener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // Any zoom, pinched or not, is reset; at fitted size it zooms 2x around the tap
                // point.
                if (getScale() > MIN_SCALE)
                {
                    resetZoom();
                }
                else
                {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (getScale() <= MIN_SCALE)
                {
                    // At fitted size the scroll is not consumed and the matrix stays put, leaving
                    // the drag to the parent.
                    return false;
                }
                // distanceX is the previous minus the current position, so negating it moves the
                // picture with the finger.
                transform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Single taps on the picture go to listener (double taps zoom).
     */
    public void setOnClickListener(SingleTapListener listener)
    {
        this.singleTapListener = listener;
    }

    public void setOnImageScrollListener(ImageScrollListener listener)
    {
        this.scrollListener = listener;
    }

    @Override
    public void setController(DraweeController draweeController)
    {
        super.setController(draweeController);
        // A call made while the superclass constructor runs sees transform still null, since this
        // class's field initialisers run later; otherwise new content always starts unzoomed.
        if (transform != null)
        {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (scaleDetector == null || gestureDetector == null)
        {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        // ACTION_DOWN zeroes the delta so a new gesture does not inherit the distance from where
        // the last one ended.
        dragDx = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : x - lastTouchX;
        lastTouchX = x;
        ViewParent parent = getParent();
        if (parent != null)
        {
            // Keep the parent out during a multi-finger touch, a pinch, or while the picture can
            // still move in the drag direction; otherwise the ViewPager may take the drag and turn
            // the page.
            boolean keep = event.getPointerCount() > 1 || scaleDetector.isInProgress() || canPanFurther();
            // Released on up or cancel so the next gesture starts with the parent free to
            // intercept.
            parent.requestDisallowInterceptTouchEvent(keep && event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int save = canvas.save();
        // Applied around super.onDraw, so the drawee draws in fitted coordinates and the matrix
        // moves the result; restoreToCount undoes it before other views draw.
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private float getScale()
    {
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY)
    {
        float scale = getScale();
        // Clamped, then turned back into a factor: at scale 2.5 a pinch of 1.6 targets 4.0, is
        // clamped to 3.0, and applies 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // Scaling around the focus keeps the point under the fingers or the tap fixed on screen.
        transform.postScale(applied, applied, focusX, focusY);
        limitTranslation();
        invalidate();
        notifyZoom();
    }

    private void resetZoom()
    {
        transform.reset();
        invalidate();
        notifyZoom();
    }

    private void notifyZoom()
    {
        // The 0.001 margin absorbs float error, so a pinch back to about 1.0 still counts as
        // reset.
        boolean nowZoomed = getScale() > MIN_SCALE + 0.001f;
        if (nowZoomed != zoomed)
        {
            zoomed = nowZoomed;
            if (scrollListener != null)
            {
                if (zoomed)
                {
                    scrollListener.onZoomChanged();
                }
                else
                {
                    scrollListener.onZoomReset();
                }
            }
        }
    }

    /**
     * The picture's area in view coordinates, before zooming (the whole view if not known yet).
     */
    private RectF currentImageBounds()
    {
        imageBounds.set(0, 0, getWidth(), getHeight());
        if (hasHierarchy())
        {
            RectF actual = new RectF();
            getHierarchy().getActualImageBounds(actual);
            if (actual.width() > 0 && actual.height() > 0)
            {
                // Once Fresco knows them, the picture's actual bounds are used, so empty bars
                // beside a fitted picture are not treated as picture.
                imageBounds.set(actual);
            }
        }
        return imageBounds;
    }

    /**
     * Keeps the zoomed picture covering the view (or centred along an axis where it is smaller).
     */
    private void limitTranslation()
    {
        transform.mapRect(transformedBounds, currentImageBounds());
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (transformedBounds.width() <= width)
        {
            // Narrower than the view, so centre it: in a view 1080 wide, a picture 800 wide with
            // left 100 has centre 500, giving dx 40.
            dx = width / 2f - transformedBounds.centerX();
        }
        else if (transformedBounds.left > 0)
        {
            // Wider than the view but its left edge has moved right of 0: pull it back so no gap
            // shows.
            dx = -transformedBounds.left;
        }
        else if (transformedBounds.right < width)
        {
            dx = width - transformedBounds.right;
        }
        if (transformedBounds.height() <= height)
        {
            dy = height / 2f - transformedBounds.centerY();
        }
        else if (transformedBounds.top > 0)
        {
            dy = -transformedBounds.top;
        }
        else if (transformedBounds.bottom < height)
        {
            dy = height - transformedBounds.bottom;
        }
        transform.postTranslate(dx, dy);
    }

    /**
     * Whether a horizontal drag can still move the zoomed picture (else the parent may page).
     */
    private boolean canPanFurther()
    {
        if (getScale() <= MIN_SCALE + 0.001f)
        {
            return false;
        }
        transform.mapRect(transformedBounds, currentImageBounds());
        // A rightward drag uncovers the left side, so panning is possible while the left edge is
        // still beyond 0; the 1px margin absorbs float error at the edge.
        if (dragDx > 0)
        {
            return transformedBounds.left < -1;
        }
        if (dragDx < 0)
        {
            return transformedBounds.right > getWidth() + 1;
        }
        // No horizontal movement yet: pannable if either edge is still off-screen.
        return transformedBounds.left < -1 || transformedBounds.right > getWidth() + 1;
    }
}
