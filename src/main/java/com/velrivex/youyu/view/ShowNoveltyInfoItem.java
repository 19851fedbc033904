/*
 * Shows one image of a post, with its tag overlays and a like-animation layer on top. bindData
 * sizes the content area to the given width and height, loads either a network or a local image
 * into it, lays out the tags at the same size, and routes taps on the animation layer to an
 * OnNoveltyClickListener. stopLikeAnimation and release both tolerate being called after the views
 * are gone.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagView;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.view.LikeAnimationView;

public class ShowNoveltyInfoItem extends RelativeLayout {
    private MImageView imageView;
    private RelativeLayout tagLayout;
    private RelativeLayout contentLayout;
    private LikeAnimationView likeAnimationView;

    /**
     * Inflates the layout into this view; every constructor calls this right after super, so the
     * fields are set before bindData runs.
     */
    private void initView(Context context) {

        inflate(context, R.layout.show_one_novelty_item_view, this);
        imageView = (MImageView) findViewById(R.id.amItemImageView);
        tagLayout = (RelativeLayout) findViewById(R.id.amItemShowTag);
        contentLayout = (RelativeLayout) findViewById(R.id.amItemRl);
        likeAnimationView = (LikeAnimationView) findViewById(R.id.likeAnimationView);
    }

    public ShowNoveltyInfoItem(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShowNoveltyInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ShowNoveltyInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * A null bean returns before anything is sized or loaded. params must hold at least two
     * entries, width then height, which size the container and place the tags. position is handed
     * back unchanged in onImageLike.
     */
    public void bindData(final NoveltyImageBean noveltyBean, final int position, int[] params) {

        if (noveltyBean == null) {
            return;
        }

        ViewSizeUtil.setSize(contentLayout, params[0], params[1]);

        // Type "0" means a network image, to which the show suffix "5" is appended. Any other type
        // loads the local path. Both are decoded at 800×800 and center-cropped.
        if ("0".equals(noveltyBean.getType())) {
            String imageUrl = ImageUrlSuffix.appendShowSuffix(noveltyBean.getInternetImageUrl(), "5");
            ImageLoader.builder()
                    .loadResized(imageView, imageUrl, 800, 800)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();
        } else {
            String localImageUrl = noveltyBean.getLocalImageUrl();
            ImageLoader.builder()
                    .loadResized(imageView, localImageUrl, 800, 800)
                    .setSourceType(ImageLoader.SourceType.LocalUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();
        }

        // Uses the same width and height as the container, so tag positions line up with the
        // resized image.
        TagViewManager.layoutTagViews(tagLayout, noveltyBean.getTagViewBeanList(), params[0], params[1], true);

        // A single tap reports onImageLike(position), and the double-tap callback reports
        // onImageClick. The listener is read at tap time, so one set after binding still takes
        // effect.
        likeAnimationView.setOnViewClick(new LikeAnimationView.OnViewClickListener() {
            @Override
            public void onSingleTap(MotionEvent event) {
                if (clickListener != null) {
                    clickListener.onImageLike(position);
                }

            }

            @Override
            public void onDoubleTap2() {

                if (clickListener != null) {
                    clickListener.onImageClick();
                }

            }
        });
    }

    private OnNoveltyClickListener clickListener;

    public void setOnImageClick(OnNoveltyClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Delegates to showLikeAtCenter on the animation view; after release the view is null and this
     * does nothing.
     */
    public void stopLikeAnimation() {
        if (likeAnimationView != null) {
            likeAnimationView.showLikeAtCenter();
        }
    }


    /**
     * Each PictureTagView child of the tag layer is released before the layer is dropped; other
     * child types are skipped. The image view is only de-referenced, not cleared.
     */
    public void release() {
        if (imageView != null) {
            imageView = null;
        }

        if (tagLayout != null) {
            int count = tagLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = tagLayout.getChildAt(i);
                if (child instanceof PictureTagView) {
                    ((PictureTagView) child).release();
                }
            }
            tagLayout = null;
        }
        contentLayout = null;

        if (likeAnimationView != null) {
            likeAnimationView.release();
            likeAnimationView = null;
        }
    }


    public interface OnNoveltyClickListener {
        void onImageClick();

        void onImageLike(int position);
    }
}
