/*
 * A compound view that shows either an image or a progress bar in the same spot. The three show
 * methods switch the two children between VISIBLE and INVISIBLE so that exactly one of them is
 * visible. INVISIBLE keeps the hidden child's layout space, so the view does not resize when it
 * switches.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrivex.youyu.R;

public class AddAttentionView extends RelativeLayout
{
    private ImageView addImage;

    private ProgressBar loadingBar;

    /**
     * Every constructor calls this, so both child fields are set before any show method can run.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.add_atteniton_tip_view, this);
        addImage = findViewById(R.id.addImageView);
        loadingBar = findViewById(R.id.imageTipAdd);
    }

    public AddAttentionView(Context context) {
        super(context);
        initView(context);
    }

    public AddAttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddAttentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("NewApi")
    public AddAttentionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Sets a new drawable while showing the image, unlike showAddIcon, which reshows whatever
     * drawable the image last had.
     */
    public void showImage(int rId) {
        loadingBar.setVisibility(INVISIBLE);
        addImage.setVisibility(VISIBLE);
        addImage.setImageResource(rId);
    }

    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        addImage.setVisibility(INVISIBLE);
    }

    public void showAddIcon() {
        loadingBar.setVisibility(INVISIBLE);
        addImage.setVisibility(VISIBLE);
    }

}
