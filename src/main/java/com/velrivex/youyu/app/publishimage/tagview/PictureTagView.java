/*
 * A single picture tag: an inflated layout with a label and an image on each side, where the
 * direction decides which pair is visible, plus a background view that pulses in scale and alpha.
 * Left shows the right-hand pair and Right shows the left-hand pair. Every direction change copies
 * the label text to both sides, so a flip keeps the text. release stops the pulse and drops the
 * child references.
 */
package com.velrivex.youyu.app.publishimage.tagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;

@SuppressLint("ViewConstructor")
public class PictureTagView extends RelativeLayout {
    public static enum Direction {
        Left,
        Right
    }
    public Direction direction = Direction.Left;
     
    private Context context;
    private TextView leftLable;
    private ImageView leftImage;
    
    private ImageView rightImage;
    private TextView rightLable;

    private View mBgVw;
    
    private ViewAnimator circleAnimator;
    
    public PictureTagView(Context context, Direction direction) {
        super(context);
        this.context = context;
        this.direction = direction;

        // The views must be inflated before setupState, which reads the direction and both labels.
        initViews();
        setupState();
    }
    
    protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.picturetagview, this, true);
        
        leftLable = (TextView) findViewById(R.id.tvPictureTagLabelLeft);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightLable = (TextView) findViewById(R.id.tvPictureTagLabelRight);
        // The initial visibility matches Left; setupState applies the actual direction right
        // after.
        leftLable.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
        rightLable.setVisibility(View.VISIBLE);

        leftLable.setAlpha(0.6f);
        rightLable.setAlpha(0.6f);

        mBgVw = findViewById(R.id.bgView);
        // Seven symmetric keyframes grow the background to twice its size while it fades in, then
        // shrink it and fade it out, so each 1200 ms cycle ends where it began. A repeatCount of
        // -1 keeps it running until release cancels it.
        float[] scaleArr = {1f, 1.3f, 1.6f, 2.0f, 1.6f, 1.3f, 1f};
        float[] darkArr = {0f, 0.3f, 0.6f, 1.0f, 0.6f, 0.3f, 0f};
        circleAnimator = ViewAnimator.animate(new View[]{mBgVw})
                .scale(scaleArr)
                .alpha(darkArr)
                .duration(1200L)
                .repeatCount(-1).start();
    }

    public int getViewTag() {
        // The tag must be an Integer, as PictureTagLayout.addTagView sets it; a null tag throws on
        // unboxing.
        return (int) this.getTag();
    }
    
    protected void setupState() {
        updateLayout();
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction2) {
        this.direction=direction2;
        updateLayout();
    }
    
    private void updateLayout () {
        
        switch (direction) {
            case Left:
                leftLable.setVisibility(View.GONE);
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                rightLable.setVisibility(View.VISIBLE);
                syncLabelText();
                break;
            case Right:
                leftLable.setVisibility(View.VISIBLE);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightLable.setVisibility(View.GONE);
                syncLabelText();
                break;
            default:
                break;
        }
    }
    
    public int getViewWidth() {
        // These are fixed sizes read by PictureTagLayout.addTagView, which converts the width from
        // dp before adding it to the text width and uses the height as pixels.
        return 55;
    }
    
    public int getViewHeight() {
        return 75;
    }
    
    private void syncLabelText() {

        // The right-hand text wins when both labels have text; the trimmed text is written to both
        // labels, and nothing changes when both are blank. During construction both labels are
        // empty, so text set later by addTagView reaches the hidden label on the first flip.
        String stringLeftLabel = leftLable.getText().toString().trim();
        String stringRightLabel = rightLable.getText().toString().trim();

        String stringLabel = null;
        
        if (stringLeftLabel.length() > 0)
            stringLabel = stringLeftLabel;
        
        if (stringRightLabel.length() > 0)
            stringLabel = stringRightLabel;

        if (stringLabel == null || stringLabel.length() <= 0) {
            return;
        }
        
        leftLable.setText(stringLabel);
        rightLable.setText(stringLabel);
    }

    public void release() {
        leftLable = null;
        leftImage = null;
        
        rightImage = null;
        rightLable = null;
        
        // The null check on mBgVw makes a second call skip the animation cleanup.
        if (mBgVw != null) {
            if (circleAnimator != null) {
                circleAnimator.cancel();
                circleAnimator = null;
            }
            mBgVw.clearAnimation();
            mBgVw = null;
        }
    }    
}
