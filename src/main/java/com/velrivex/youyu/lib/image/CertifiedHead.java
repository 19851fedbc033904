/*
 * Stacks a full-size MImageView and a small tip ImageView in a FrameLayout. Every constructor runs
 * init, which builds both children in code, so layout XML only sizes the frame. Callers load the
 * picture into getUserHead(), switch the tip with setTipVisible and resize it with setTipSize;
 * release detaches the picture's controller.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivex.youyu.lib.util.DisplayUtil;

/**
 * A user's head picture with the small "certified" tip at its bottom-right corner (shown for
 * certified users, hidden by default).
 */
public class CertifiedHead extends FrameLayout
{
    private MImageView userHead;
    private ImageView tipView;

    public CertifiedHead(Context context)
    {
        super(context);
        init(context);
    }

    public CertifiedHead(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CertifiedHead(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        userHead = new MImageView(context);
        userHead.setContentDescription("头像");
        // Added first so it is drawn beneath the tip, which is added afterwards.
        addView(userHead, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipView = new ImageView(context);
        tipView.setImageResource(R.mipmap.certified_tip);
        tipView.setContentDescription("认证");
        tipView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The default tip is 14dp square, converted to pixels for the current density; setTipSize
        // later replaces it with a raw pixel size.
        int size = DisplayUtil.dpToPx(context, 14);
        addView(tipView, new LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM));
        tipView.setVisibility(GONE);
    }

    /**
     * @return the head picture, for ImageLoader
     */
    public MImageView getUserHead()
    {
        return userHead;
    }

    public void setTipVisible(boolean visible)
    {
        if (tipView != null)
        {
            tipView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * @param size the tip's width and height in pixels
     */
    public void setTipSize(int size)
    {
        if (tipView != null)
        {
            // The cast holds because init attached the tip with FrameLayout LayoutParams; calling
            // setLayoutParams again is what requests a new layout after the size change.
            LayoutParams params = (LayoutParams) tipView.getLayoutParams();
            params.width = size;
            params.height = size;
            tipView.setLayoutParams(params);
        }
    }

    /**
     * Lets go of the picture; the view is not used afterwards.
     */
    public void release()
    {
        if (userHead != null)
        {
            // A null controller detaches the current image request from the drawee.
            userHead.setController(null);
        }
    }
}
