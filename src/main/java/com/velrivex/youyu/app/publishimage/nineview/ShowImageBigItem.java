/*
 * Read-only, zoomable full-size page for either a published image (NoveltyImageBean) or a locally
 * selected one (SelectImageBean). bindData loads the image, sizes the tag container to the image
 * fitted inside the screen or a given height, and lays out its tags. For a local image with
 * stickers, it composes the stickers onto a sampled copy and shows that bitmap instead. While the
 * image is zoomed the tags are hidden, and they show again on reset. Taps are reported with the
 * page position.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.velrivex.youyu.app.publishimage.tagview.PictureTagView;
import com.velrivex.youyu.app.publishimage.view.BitmapComposer;
import com.velrivex.youyu.app.publishimage.view.StickerItem;
import com.velrivex.youyu.app.publishimage.view.StickerManager;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ZoomableDrawView;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.BitmapUtils;

import java.util.List;

/**
 * describe： 显示每一张单独图片的自定义view
 */

public class ShowImageBigItem extends RelativeLayout {

    private RelativeLayout tagContainer;
    private Context context;
    /**
     * Zero means use the screen height; setViewHeight must be called before bindData to take
     * effect.
     */
    private int viewHeight = 0;
    private ZoomableDrawView bigImageView;

    public ShowImageBigItem(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShowImageBigItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowImageBigItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        View.inflate(context, R.layout.show_image_big_item, this);
        bigImageView = (ZoomableDrawView) findViewById(R.id.bigImage);
        tagContainer = (RelativeLayout) findViewById(R.id.rAddTag);
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Accepts either bean type; other non-null objects only get the click and zoom listeners.
     */
    public void bindData(Object object, final int position) {
        if (object == null) {
            return;
        }

        if (object instanceof NoveltyImageBean) {
            NoveltyImageBean bean = (NoveltyImageBean) object;
            // Type "0" loads the network URL with the show suffix "4" added; any other type loads
            // the local file.
            if ("0".equals(bean.getType())) {
                String internetImageUrl = bean.getInternetImageUrl();
                String newUrl = ImageUrlSuffix.appendShowSuffix(internetImageUrl, "4");
                ImageLoader.builder().loadZoomable(bigImageView,newUrl, ImageLoader.ScaleType.FIT_CENTER);
            } else {
                String localImageUrl = bean.getLocalImageUrl();
                ImageLoader.builder().loadZoomable(bigImageView, localImageUrl, ImageLoader.ScaleType.FIT_CENTER);
            }

            int screenWidth = DisplayUtil.getScreenWidth(context);
            int screenHeight = DisplayUtil.getScreenHeight(context);

            if (viewHeight > 0) {
                screenHeight = viewHeight;
            }

            int width = bean.getImageWidth();
            int height = bean.getImageHeight();
            // A missing stored size falls back to the available area. For example, width 0 on a
            // 1080-wide screen becomes 1080, so fitting treats the image as filling that side.
            width = (width == 0) ? screenWidth: width;
            height = (height == 0) ? screenHeight: height;

            // Fits the image inside both width and height, unlike fitSize, which fits to width
            // alone.
            int[] ints = ImageScaleUtils.fitSizeWithin(width, height, screenWidth, screenHeight);

            ViewSizeUtil.setSize(tagContainer, ints[0], ints[1]);

            // The last argument is true here and false for local images; its effect is inside
            // TagViewManager.
            TagViewManager.layoutTagViewsIn(tagContainer, bean.getTagViewBeanList(), ints[0], ints[1], true);
        }else if (object instanceof SelectImageBean) {
            SelectImageBean bean = (SelectImageBean) object;

            String path;
            if (bean.getType() == 0) {
                path = bean.getImageUrl();
            }else {
                path = bean.getProcessImageUrl();
            }

            int screenWidth = DisplayUtil.getScreenWidth(context);

            int screenHeight = DisplayUtil.getScreenHeight(context);

            if (viewHeight > 0) {
                screenHeight = viewHeight;
            }

            // An empty or null path skips loading and tag layout.
            if (path != null && path.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int[] ints = ImageScaleUtils.fitSizeWithin(options.outWidth, options.outHeight, screenWidth, screenHeight);

                ViewSizeUtil.setSize(tagContainer, ints[0], ints[1]);

                ImageLoader.builder().loadZoomable(bigImageView, path, ImageLoader.ScaleType.FIT_CENTER);

                List<TagViewBean> tagViewBeens = TagViewManager.getTagViewsByPath(path);
                TagViewManager.layoutTagViewsIn(tagContainer, tagViewBeens, ints[0], ints[1], false);
            }

            //判断是否有贴纸
            if (StickerManager.getInstance().containsTag(path)) {
                    //有贴纸,绘制贴纸

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds only; the sampled decode below uses them with 720 and 1080 as limits.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    //获取原图
                    Bitmap bmpTemp = BitmapFactory.decodeFile(path, BitmapSaver.getSampleOptions(options, 720, 1080));

                    //所有贴纸
                    List<StickerItem> list = StickerManager.getInstance().getStickers(path);
                    // Stickers are drawn on a layer the size of the width-fitted image, which
                    // combineBitmaps merges with the sampled original.
                    if (list != null && list.size() > 0) {
                        //缩放的贴纸
                        int[] ints = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, screenWidth);
                        Bitmap bitmap = BitmapComposer.composeBitmap(ints[0], ints[1], list);

                        Bitmap image = BitmapUtils.combineBitmaps(bmpTemp, bitmap);

                        // The combined bitmap is set directly and replaces what the loader showed;
                        // a null result leaves the loaded image.
                        if (image != null) {
                            bigImageView.setImageBitmap(image);
                        }
                    }
            }
        }

        // Listeners are set again on every bind and report the position passed to this bind.
        bigImageView.setOnClickListener(new ZoomableDrawView.SingleTapListener() {
            @Override
            public void onClick() {
                if (ShowImageBigItem.this.imageClickListener != null) {
                    ShowImageBigItem.this.imageClickListener.onImageClick(position);
                }
            }
        });
        /**
         * 当前图片的缩放,添加回调。
         */
        bigImageView.setOnImageScrollListener(new ZoomableDrawView.ImageScrollListener() {
            // Tags are laid out for the unzoomed fitted size, so they are hidden while the zoom
            // differs and shown again on reset.
            @Override
            public void onZoomChanged() {
                if (ShowImageBigItem.this.tagContainer != null) {
                    ShowImageBigItem.this.tagContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onZoomReset() {
                if (ShowImageBigItem.this.tagContainer != null) {
                    ShowImageBigItem.this.tagContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private OnImageClickListener imageClickListener;
    public void setOnImageClick(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    public interface OnImageClickListener{
        void onImageClick(int position);
    }

    /**
     * Each PictureTagView is released before the container is emptied. Both view references are
     * then nulled, so the item is not meant to be bound again.
     */
    public void release() {
        bigImageView = null;

        if (tagContainer != null) {
            int childCount = tagContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = tagContainer.getChildAt(i);
                if (childAt instanceof PictureTagView) {
                    ((PictureTagView) childAt).release();
                }
            }
            tagContainer.removeAllViews();
            tagContainer = null;
        }
    }
}
