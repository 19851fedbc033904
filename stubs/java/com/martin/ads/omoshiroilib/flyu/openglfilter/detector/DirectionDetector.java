package com.martin.ads.omoshiroilib.flyu.openglfilter.detector;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Stand-in for the FaceU DirectionDetector of Omoshiroi: follows the device orientation (0, 90,
 * 180 or 270 degrees) between start and stop so face filters know which way is up.
 */
public class DirectionDetector {
    private final OrientationEventListener listener;
    private volatile int direction = 0;

    public DirectionDetector(Context context, boolean reverse) {
        final boolean reversed = reverse;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int rounded = ((orientation + 45) / 90 % 4) * 90;
                direction = reversed ? (360 - rounded) % 360 : rounded;
            }
        };
    }

    public void start() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stop() {
        listener.disable();
    }

    public int getDirection() {
        return direction;
    }
}
