/*
 * Header for a find-new-friends list. It inflates find_new_friend_head_view and forwards taps on
 * the telPhone row to an optional OnTelPhoneClickListener. showLikeImage lets the host reveal the
 * like image while hiding the divider.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.youyu.R;

public class FindNewFriendHeadView extends RelativeLayout{
    RelativeLayout telPhoneLayout;
    ImageView likeImage;
    View divider;

    /**
     * Must be called before recycle(), which nulls both views used here.
     */
    public void showLikeImage () {
        likeImage.setVisibility(VISIBLE);
        divider.setVisibility(GONE);
    }

    private void initView(Context context){
        inflate(context, R.layout.find_new_friend_head_view, this);

        telPhoneLayout = (RelativeLayout) findViewById(R.id.telPhone);

        // The listener is read at tap time, so setOnTelPhoneClick works before or after inflation.
        // With none set, the tap is ignored.
        telPhoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(telPhoneClickListener != null){
                    telPhoneClickListener.onTelPhoneClick();
                }
            }
        });

        likeImage = (ImageView) findViewById(R.id.like_img);
        divider = findViewById(R.id.view);
    }

    public FindNewFriendHeadView(Context context) {
        super(context);
        initView(context);
    }

    public FindNewFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindNewFriendHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private OnTelPhoneClickListener telPhoneClickListener;
    public interface OnTelPhoneClickListener{
        void onTelPhoneClick();
    }
    public void setOnTelPhoneClick(OnTelPhoneClickListener listener){
        this.telPhoneClickListener = listener;
    }

    /**
     * Only drops the field references; the row keeps its click handler, which still checks
     * telPhoneClickListener.
     */
    public void recycle(){
        likeImage = null;
        divider = null;
        telPhoneLayout = null;
    }
}
