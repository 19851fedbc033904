/*
 * Builds an image grid inside a vertical LinearLayout. One image gets a single wide cell, two
 * images sit side by side, and three or more fill rows of three square cells. setList stores the
 * URLs and, once a width is known, derives cell sizes and layout parameters before layoutImages
 * rebuilds every child. onMeasure supplies that width on the first usable pass and re-runs
 * setList. maxWidth is static, so a width measured by one instance is used by all others. Each
 * cell forwards its clicks, with its position, to the registered OnItemClickListener.
 */
package com.velrivex.youyu.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * @description 动态九宫格图片视图
 */
public class MultiImageView extends LinearLayout {
    /**
     * Static: once any instance stores a nonzero width, onMeasure never measures again, and later
     * instances size their cells from that value.
     */
    public static int maxWidth = 0; // 控件宽度，测量后赋值
    private List<String> imageUrls; // 图片资源的地址
    /**
     * Side of a square grid cell. A value of 0 means setList has not yet run with a known width,
     * and onMeasure uses that as its cue to rebuild.
     */
    private int itemSize = 0;
    private int gap = DisplayUtil.dpToPx(getContext(), 4);   // 图片间的间隙
    private int imageHeight;  // 单张图的最大高度，=maxWidth
    private int columns = 3;  // 每行显示几个图片

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    private class ImageClickListener implements View.OnClickListener {
        /**
         * Captured per cell when the cell is created, so the listener reports the index into the
         * list given to setList.
         */
        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 添加图片点击事件处理
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // 设置图片资源 url 地址列表
    public void setList(List<String> imageList) throws IllegalArgumentException {
        // A null list is rejected. An empty list is accepted and, once the width is known, leaves
        // the view with no children.
        if (imageList == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        this.imageUrls = imageList;
        if (maxWidth > 0) {
            // Three cells and two gaps fill the width. For example, maxWidth 1000 and gap 12 give
            // (1000 - 24) / 3 = 325, with integer division dropping any remainder.
            itemSize = (maxWidth - gap * 2) / 3;
            imageHeight = maxWidth;
            initParams();
        }
        layoutImages();
    }

    // 测量宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures only until a width is found. An UNSPECIFIED spec returns 0 and leaves maxWidth
        // at 0 for the next pass.
        if (maxWidth == 0) {
            int width = measureWidth(widthMeasureSpec);

            if (width > 0) {
                maxWidth = width;

                if (imageUrls != null && imageUrls.size() > 0) {
                    setList(imageUrls);
                }
            }
        } else if (itemSize == 0 && imageUrls != null && imageUrls.size() > 0) {
            setList(imageUrls);
        }

        // setList runs before the superclass measure so that the children it just added are
        // measured in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST. UNSPECIFIED yields 0, which leaves maxWidth
     * unset.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;

        if (specModeWidth == MeasureSpec.EXACTLY) {
            result = specSizeWidth;
        } else {
            if (specModeWidth == MeasureSpec.AT_MOST) {
                result = specSizeWidth;
            }
        }

        return result;
    }

    // 初始化布局参数
    private void initParams() {
        // These objects are shared by every cell and row of the next layout, so they are rebuilt
        // whenever itemSize changes. rightMarginParams puts gap on the left edge of each non-first
        // cell.
        wrapParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        squareParams = new LayoutParams(itemSize,itemSize);
        rightMarginParams = new LayoutParams(itemSize,itemSize);
        rightMarginParams.setMargins(gap, 0, 0 ,0);
        fullWidthParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }
    private LayoutParams wrapParams;
    private LayoutParams rightMarginParams;
    private LayoutParams squareParams;
    private LayoutParams fullWidthParams;

    private void layoutImages() {
        setOrientation(VERTICAL);
        removeAllViews();

        // Without a width there are no sizes, so an empty placeholder child is added and the real
        // grid is built later from onMeasure.
        if (maxWidth == 0) {
            addView(new View(getContext()));
            return;
        }
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }

        int allCount = imageUrls.size();
        if (allCount == 1) {
            addView(createImageView(0, 1, 0));
        } else {
            // The row count is the ceiling of count divided by columns. For example, 7 images give
            // 2 + 1 = 3 rows.
            int line = allCount / columns + (allCount % columns > 0 ? 1 : 0);

            for (int lineIndex = 0; lineIndex < line; lineIndex++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(fullWidthParams);

                // Rows after the first get top padding equal to gap, matching the horizontal
                // spacing.
                if (lineIndex != 0) {
                    rowLayout.setPadding(0, gap, 0, 0);
                }

                // Only the last row can be short. For 7 images the rows hold 3, 3 and 1; for 6
                // images the remainder is 0, so the last row is full.
                int rl = allCount % columns == 0 ? columns : allCount % columns;
                if (lineIndex != line - 1) {
                    rl = columns;
                }

                addView(rowLayout);
                int rowOffset = lineIndex * columns;
                for (int rowIndex = 0; rowIndex < rl; rowIndex++) {
                    int position = rowIndex + rowOffset;
                    // Two images form a single row in the wider two-up style. Any larger count
                    // uses square cells.
                    if (allCount == 2) {
                        rowLayout.addView(createImageView(position, 2, allCount));
                    } else {
                        rowLayout.addView(createImageView(position, 3, allCount));
                    }
                }
            }
        }
    }

    /**
     * @param pos 图片位置
     * @param style 1：单张图片 2：两张图片 3：多张图片
     * @param allCount 图片总数
     */
    private MImageView createImageView(int pos, int style, int allCount) {
        String url = imageUrls.get(pos);
        MImageView imageView = new ColorFilterImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (style == 3) {  // 多张图片
            // The first cell of each row has no margin and the others get gap on the left, so a
            // full row spans 3 * itemSize + 2 * gap.
            imageView.setLayoutParams(pos % columns == 0 ? squareParams : rightMarginParams);
        } else {  // 单张或两张
            // Single and two-up images are 188dp tall and capped at imageHeight. A single image
            // spans the full width; each two-up image is half of the width minus 4dp, for example
            // (1000 - 12) / 2 = 494 at density 3.
            int bigOne = imageHeight;
            int height = DisplayUtil.dpToPx(getContext(), 188);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(imageHeight);
            LayoutParams twoImageParams;
            if (style == 2) {  // 两张
                bigOne = (imageHeight-DisplayUtil.dpToPx(getContext(),4))/2;
                twoImageParams = new LayoutParams(bigOne,height);
                twoImageParams.setMargins(pos == 0 ? 0 : gap,0,0,0);
            } else {  // 单张
                twoImageParams = new LayoutParams(bigOne,height);
            }
            imageView.setLayoutParams(twoImageParams);
        }
        // The id comes from the URL's hash, so repeated URLs in the list give their cells equal
        // ids.
        imageView.setId(url.hashCode());
        imageView.setOnClickListener(new ImageClickListener(pos));
        imageView.setBackgroundColor(getResources().getColor(R.color.white));

        // Loads a 600x600 resized copy. URLs starting with "http", including https, are treated as
        // network sources and anything else as local.
        ImageLoader.builder()
                .loadResized(imageView, url, 600, 600)
                .setSourceType(url.startsWith("http") ? ImageLoader.SourceType.NetWorkUrl : ImageLoader.SourceType.LocalUrl)
                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                .apply();

        return imageView;
    }
}
