/*
 * Shows one of five attention-state labels, or a progress indicator in their place. initView binds
 * the progress bar, the label container and the labels. setAttentionState hides everything before
 * showing the chosen label, while showProgress and hideProgress swap the progress bar and the
 * container.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivex.youyu.R;

public class NewAttentionView extends FrameLayout {
    private FrameLayout container;
    private TextView attentionText;
    private TextView attentionRedText;
    private TextView haveAttentionText;
    private TextView thAttentionText;
    private TextView editMessageText;
    private ProgressBar progressBar;

    /**
     * Every constructor calls this, so all view fields are non-null until release.
     */
    private void initView(Context context) {
        inflate(context, R.layout.add_atteniton_tip_view, this);
        progressBar = findViewById(R.id.imageTipAdd);
        container = findViewById(R.id.flView);
        attentionText = findViewById(R.id.tvAttention);
        attentionRedText = findViewById(R.id.tvAttentionRed);
        haveAttentionText = findViewById(R.id.tvHaveAttention);
        thAttentionText = findViewById(R.id.tvThAttention);
        editMessageText = findViewById(R.id.tvEditMessage);
    }


    public NewAttentionView(Context context) {
        super(context);
        initView(context);
    }

    public NewAttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewAttentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("NewApi")
    public NewAttentionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Codes map to labels: 1 is attentionText, 2 haveAttentionText, 3 thAttentionText, 4
     * editMessageText and 5 attentionRedText. Resetting first means at most one label shows; for
     * example, going from 2 to 1 hides haveAttentionText. Any other code, such as 0, leaves every
     * label hidden while the container stays visible. INVISIBLE keeps the progress bar's layout
     * space, unlike GONE.
     */
    public void setAttentionState(int type) {
        progressBar.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);
        attentionText.setVisibility(View.GONE);
        haveAttentionText.setVisibility(View.GONE);
        thAttentionText.setVisibility(View.GONE);
        attentionRedText.setVisibility(View.GONE);
        editMessageText.setVisibility(View.GONE);
        switch (type) {
            case 1:
                attentionText.setVisibility(View.VISIBLE);
                break;
            case 2:
                haveAttentionText.setVisibility(View.VISIBLE);
                break;
            case 3:
                thAttentionText.setVisibility(View.VISIBLE);
                break;
            case 4:
                editMessageText.setVisibility(View.VISIBLE);
                break;
            case 5:
                attentionRedText.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * The container becomes GONE so the labels collapse while loading. hideProgress restores it
     * without changing which label is shown.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);
    }


    /**
     * Drops the view references. After this, setAttentionState, showProgress and hideProgress
     * throw NullPointerException, so release must be the last call.
     */
    public void release() {
        container = null;
        attentionText = null;
        attentionRedText = null;
        thAttentionText = null;
        editMessageText = null;
        progressBar = null;
    }
}
