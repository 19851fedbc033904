/*
 * Hosts either an image view or a head video view for one novelty entry and switches between them
 * by the entry's content type. setData shows the matching child, hides the other, passes the entry
 * in and routes the child's click or like callback to a single OnViewClickListener. pause acts on
 * whichever child is visible, and release detaches both children and nulls them so that later
 * pause or release calls skip them.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

public class HeadVideoAndImagesView extends RelativeLayout {

    /**
     * Exposed both as a public field and through getFreshHeadVideo. It becomes null after release.
     */
    public FreshHeadVideoView freshHeadVideo;
    private AwesomeMomentsHeadViewImages imagesView;
    /**
     * Holds the content type read by the most recent setData call.
     */
    private String contentType = "1";
    private OnViewClickListener viewClickListener;

    public HeadVideoAndImagesView(Context context) {
        super(context);
        initView(context);
    }

    public HeadVideoAndImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadVideoAndImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeadVideoAndImagesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.head_video_iamge_view, this);
        freshHeadVideo = findViewById(R.id.freshHeadVideo);
        imagesView = findViewById(R.id.imagesView);
    }

    /**
     * Content type "1" selects the images child and "2" the video child. Any other value leaves
     * both children's visibility and data as they were. The entry must be non-null, and setData
     * must not follow release, because release nulls both children.
     */
    public void setData(NoveltyTableBean noveltyTable) {
        contentType = noveltyTable.getContentType();
        if ("1".equals(contentType)) {
            freshHeadVideo.setVisibility(GONE);
            imagesView.setVisibility(VISIBLE);
            imagesView.setData(noveltyTable);
            // The listener is read at click time, so setOnViewClick may be called before or after
            // setData.
            imagesView.setOnViewClick(() -> {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick();
                }
            });
        } else if ("2".equals(contentType)) {
            freshHeadVideo.setVisibility(VISIBLE);
            freshHeadVideo.setData(noveltyTable);
            freshHeadVideo.setOnViewClick(new FreshHeadVideoView.HeadVideoClickListener() {
                @Override
                public void onLikeTriggered() {
                    if (viewClickListener != null) {
                        viewClickListener.onViewClick();
                    }
                }
            });
            imagesView.setVisibility(GONE);
        }

    }

    public interface OnViewClickListener {
        void onViewClick();
    }

    public void setOnViewClick(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public FreshHeadVideoView getFreshHeadVideo() {
        return freshHeadVideo;
    }

    public AwesomeMomentsHeadViewImages getImagesView() {
        return imagesView;
    }

    /**
     * Acts only on children that exist and are visible, so pause after release does nothing
     * instead of throwing.
     */
    public void pause() {
        if (freshHeadVideo != null && freshHeadVideo.getVisibility() == VISIBLE) {
            freshHeadVideo.addLikeAtCenter();
        }
        if (imagesView != null) {
            if (imagesView.getVisibility() == VISIBLE) {
                imagesView.resumeCurrentItem();
            }
        }

    }

    /**
     * Detaches the image click callback, lets each child free its own resources, then drops the
     * references. A second call is harmless because each step is null-guarded.
     */
    public void release() {
        if (imagesView != null) {
            imagesView.setOnViewClick(null);
            imagesView.releaseViews();
            imagesView = null;
        }
        if (freshHeadVideo != null) {
            freshHeadVideo.release();
            freshHeadVideo = null;
        }
    }
}
