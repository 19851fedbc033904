package cn.hy;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the cn.hy player previewing a video before it is published: the plain cn.hy
 * player.
 */
public class CustomPublishMediaPlay extends CustomVideoPlayer {

    public CustomPublishMediaPlay(Context context) {
        super(context);
    }

    public CustomPublishMediaPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
