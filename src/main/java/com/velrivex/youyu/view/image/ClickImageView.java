/*
 * Darkens the image while a finger is down and restores it when the touch ends or is cancelled.
 * Each constructor calls init, which installs one touch listener. The listener only swaps the
 * color filter and passes the action name to ErrorLog.logError. It returns false, so the view's
 * normal touch handling, including any click listener, still runs.
 */
package com.velrivex.youyu.view.image;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velrivex.youyu.lib.util.ErrorLog;

public class ClickImageView extends ImageView{

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickImageView(Context context) {
        super(context);
        init();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN applies the darkening matrix. UP and CANCEL both clear the filter, so an
            // aborted gesture does not leave the image dark. Other actions such as MOVE keep the
            // current filter.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ErrorLog.logError("ACTION_DOWN");
                    setPressedFilter();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ErrorLog.logError("ACTION_CANCEL");
                    setColorFilter(null);
                    break;
                case MotionEvent.ACTION_UP:
                    ErrorLog.logError("ACTION_UP");
                    setColorFilter(null);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private void init() {
        setOnTouchListener(touchListener);
    }

    // 按下时降低 RGB 亮度
    private void setPressedFilter() {
        ColorMatrix cMatrix = new ColorMatrix();
        // Each RGB row keeps its own channel and adds -80, and the alpha row is the identity. For
        // example, a red value of 200 becomes 120, and values below 80 clamp to 0.
        cMatrix.set(new float[] { 1, 0, 0, 0, -80,
                                  0, 1, 0, 0, -80,
                                  0, 0, 1, 0, -80,
                                  0, 0, 0, 1,   0 });
        setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

}
