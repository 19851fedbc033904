package cn.hy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the cn.hy player heading a post: the cn.hy player where a single tap on the video
 * pauses or resumes it and a double tap is reported, with its position, to the
 * OnViewClickListener.
 */
public class CustomHeadMediaPlayer extends CustomVideoPlayer {

    private OnViewClickListener viewClickListener;
    private GestureDetector gestureDetector;

    /**
     * Told of double taps on the video.
     */
    public interface OnViewClickListener {
        void onViewClick(float x, float y);
    }

    public CustomHeadMediaPlayer(Context context) {
        super(context);
    }

    public CustomHeadMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                    togglePlay();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewClick(OnViewClickListener listener) {
        viewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
