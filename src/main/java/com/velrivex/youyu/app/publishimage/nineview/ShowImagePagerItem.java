/*
 * Read-only page for one selected image inside ShowImagePagerAdapter. bindData fits the image to
 * screen width, gives the image, sticker, tag and click layers that size, loads the image, lays
 * out its stored tags, and reports taps on the click layer with the page position. Stickers are
 * shown for the image's path but cannot be moved.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.tagview.ImageScaleUtils;
import com.velrivex.youyu.app.publishimage.view.StickerView;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * describe： 显示每一张单独图片的自定义view
 */

public class ShowImagePagerItem extends RelativeLayout {

    private StickerView stickerView;
    private OnPagerImageClickListener imageClickListener;
    private RelativeLayout tagContainer;
    private MImageView bigImageView;
    /**
     * Overlay sized like the image; it takes the taps that open the full-size viewer.
     */
    private View clickView;

    private int screenWidth;
    private void initView(final Context context) {
        View.inflate(context, R.layout.show_image_pager_item, this);
        bigImageView = (MImageView) findViewById(R.id.bigImage);

        stickerView = (StickerView)findViewById(R.id.myStickerView);
        tagContainer = (RelativeLayout) findViewById(R.id.rAddTag);
        clickView = findViewById(R.id.viewClick);

        screenWidth = DisplayUtil.getScreenWidth(context);
    }

    public ShowImagePagerItem(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShowImagePagerItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowImagePagerItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Views are pooled by the adapter, so every call resets size, sticker path, tags and click
     * listener for the new bean.
     */
    public void bindData(SelectImageBean object, final int position) {
        if (object == null) {
            return;
        }

        if (object instanceof SelectImageBean) {
            SelectImageBean bean = object;

            String path;
            if (bean.getType() == 0) {
                path = bean.getImageUrl();
            }else {
                path = bean.getProcessImageUrl();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the image bounds; the width-fitted size below drives all four layers.
            BitmapFactory.decodeFile(path, options);

            int[] ints = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, screenWidth);

            // All layers share one size so tag and sticker positions line up with the image.
            ViewSizeUtil.setSize(bigImageView, ints[0], ints[1]);
            ViewSizeUtil.setSize(stickerView, ints[0], ints[1]);
            ViewSizeUtil.setSize(tagContainer, ints[0], ints[1]);
            ViewSizeUtil.setSize(clickView, ints[0], ints[1]);

            stickerView.setVisibility(VISIBLE);

            stickerView.setImagePath(path);
            // Stickers here are display-only, unlike the editable PagerItemView.
            stickerView.setMove(false);

            // An empty or null path skips loading and tag layout, but sizing and the click
            // listener still apply.
            if (path != null && path.length() > 0) {
                ImageLoader.builder().loadResized(bigImageView, path, 800, 800).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();

                List<TagViewBean> tagViewBeens = TagViewManager.getTagViewsByPath(path);
                // Tags are laid out at the fitted size, using the variant with the flag false.
                TagViewManager.layoutTagViews(tagContainer, tagViewBeens, ints[0], ints[1], false);
            }

            clickView.setVisibility(VISIBLE);
            // The listener keeps this bind's position, so a reused view reports the page it was
            // last bound to.
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ShowImagePagerItem.this.imageClickListener != null) {
                        ShowImagePagerItem.this.imageClickListener.onImageClick(position);
                    }
                }
            });

        }
    }

    public void setOnImageClick(OnPagerImageClickListener listener) {
        imageClickListener = listener;
    }

    public interface OnPagerImageClickListener{
        void onImageClick(int position);
    }
}
