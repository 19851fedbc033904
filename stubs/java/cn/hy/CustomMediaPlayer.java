package cn.hy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the cn.hy list player: the cn.hy player with the video's length (setUp's first
 * extra value) in the top right corner and the post's text along the bottom.
 */
public class CustomMediaPlayer extends CustomVideoPlayer {

    public TextView publishMessageView;
    private TextView durationView;

    public CustomMediaPlayer(Context context) {
        super(context);
    }

    public CustomMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        durationView.setPadding(padding, padding, padding, padding);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        publishMessageView = new TextView(context);
        publishMessageView.setTextColor(Color.WHITE);
        publishMessageView.setSingleLine(true);
        publishMessageView.setEllipsize(TextUtils.TruncateAt.END);
        publishMessageView.setPadding(padding, padding, padding * 7, padding);
        publishMessageView.setVisibility(GONE);
        addView(publishMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
    }

    @Override
    protected void onSetUp(Object[] objects) {
        durationView.setText(objects.length > 0 && objects[0] != null ? String.valueOf(objects[0]) : "");
    }

    /** Shows the post's text over the video; empty hides it. */
    public void setPublishMessage(String message) {
        publishMessageView.setText(message);
        publishMessageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }
}
