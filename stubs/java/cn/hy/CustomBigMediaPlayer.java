package cn.hy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * Stand-in for the cn.hy screen-filling player: the cn.hy player with a back button in the top
 * left corner, whose action the screen sets.
 */
public class CustomBigMediaPlayer extends CustomVideoPlayer {

    public ImageView backButton;

    public CustomBigMediaPlayer(Context context) {
        super(context);
    }

    public CustomBigMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setContentDescription("返回");
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
    }
}
