/*
 * Shows one selected photo as an editable page where the user adds tags by tapping, drags or turns
 * them, deletes them with a long press, and applies GPUImage filters. setData must run first,
 * because it stores the bean, sizes the four stacked child views to the fitted image size, decodes
 * a sampled copy for filtering and lays out any stored tags. Tag edits and new tap points go to
 * the static TagViewManager store, keyed by the bean's current path. applyFilter writes the
 * filtered file on a background executor and switches the bean to that processed path, so later
 * lookups use the new key.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.filters.FilterManager;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.tagview.ImageScaleUtils;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagLayout;
import com.velrivex.youyu.app.publishimage.view.StickerView;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * describe： ViewPager的Item子布局
 */

public class PagerItemView extends RelativeLayout {

    /**
     * Read once in initView; setData uses it as the target width when fitting the image.
     */
    private int screenWidth;
    private SelectImageBean bean;
    private PictureTagLayout tagLayout;
    /**
     * Fitted display size from the last setData; loadTags passes it on so a single tag is placed
     * in the same coordinate space as the others.
     */
    private int imageWidth, imageHeight;
    private StickerView stickerView;

    /**
     * One GPUImage instance is reused for every applyFilter call; each call replaces its image and
     * filter.
     */
    private GPUImage gpuImageFilter;
    /**
     * Sampled decode of the current image made in setData and used as the source for every filter.
     * When it is null, applyFilter with a positive type only makes the overlay visible.
     */
    private Bitmap filterBitmap;
    private ImageView filterImageView;
    private Context context;

    /**
     * Holds only the most recently added dot, so hideTagMark and loadTags hide just that one.
     */
    private ImageView tagMarkView;
    private OnStickerAddListener listener;
    private MImageView bigImageView;

    /**
     * Called by each constructor. The listeners set here read bean, so a tag callback or touch
     * before setData would have no bean to read.
     */
    private void initView(final Context context) {
        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth(context);
        View.inflate(this.context, R.layout.show_view_pager_item, this);
        bigImageView = (MImageView) findViewById(R.id.bigImageEd);
        tagLayout = (PictureTagLayout) findViewById(R.id.tagView);
        stickerView = (StickerView) findViewById(R.id.stick_view);
        gpuImageFilter = new GPUImage(context);
        filterImageView = (ImageView) findViewById(R.id.showFilterImageView);

        tagLayout.setOnTagViewListener(new PictureTagLayout.OnTagViewListener() {
            @Override
            public void onTagLongPress(int tagFlag) {
                showDeleteTagDialog(tagFlag);
            }

            @Override
            public void onTagMoved(int x, int y, int tagFlag) {
                String path;
                // Type 0 means the original image URL is the key; any other type uses the
                // processed (filtered) path. The same rule is repeated in every method here.
                if (bean.getType() == 0) {
                    path = bean.getImageUrl();
                }else {
                    path = bean.getProcessImageUrl();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and
                // returns no bitmap, so the size is read without loading pixels.
                BitmapFactory.decodeFile(path, options);

                int width = DisplayUtil.getScreenWidth(PagerItemView.this.context);
                // 适应得到的大小
                int[] fitSize = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, width);
                //计算得到缩放比例
                float[] scale = ImageScaleUtils.computeScaleFactors(x, y, options.outWidth, options.outHeight, fitSize[0], fitSize[1]);
                // fitSize gives the on-screen size of the image at screen width, and
                // computeScaleFactors turns the drop point into two values using both the real and
                // the fitted size. These are stored for this tag flag under the image path.
                TagViewManager.setTagViewPosition(path, tagFlag, scale[0], scale[1]);
            }

            @Override
            public void onTagDirectionChanged(int x, int y, int tagFlag, int gravity) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                String path;
                if (bean.getType() == 0) {
                    path = bean.getImageUrl();
                }else {
                    path = bean.getProcessImageUrl();
                }

                BitmapFactory.decodeFile(path, options);

                int width = DisplayUtil.getScreenWidth(PagerItemView.this.context);

                // 适应得到的大小
                int[] fitSize = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, width);

                //计算得到缩放比例
                float[] scale = ImageScaleUtils.computeScaleFactors(x, y, options.outWidth, options.outHeight, fitSize[0], fitSize[1]);

                // Same conversion as a move, but the stored tag also gets the new gravity.
                TagViewManager.updateTagView(scale[0], scale[1], path, tagFlag, gravity);
            }
        });

        // A tap on the sticker layer adds a new tag at the tap point.
        stickerView.setOnTouchViewListener(new StickerView.OnTouchViewListener() {
            @Override
            public void onTouch(int x, int y) {
                // The new tag's flag is one more than the largest existing flag. For example,
                // stored flags 1, 3, 2 give 3, so the new tag gets 4. An empty, non-null list
                // leaves this at 0 and gives 1.
                int maxtagViewFlag = 0;

                String path;
                if (bean.getType() == 0) {
                    path = bean.getImageUrl();
                }else {
                    path = bean.getProcessImageUrl();
                }

                List<TagViewBean> tagViewBeens = TagViewManager.getTagViewsByPath(path);
                if (tagViewBeens != null) {
                    // Allows at most five tags per image: with four stored, a fifth is added; with
                    // five, only the toast is shown.
                    if (tagViewBeens.size() < 5) {
                        for (TagViewBean tagViewBean : tagViewBeens) {
                            maxtagViewFlag = maxtagViewFlag < tagViewBean.getTagViewFlag() ? tagViewBean.getTagViewFlag(): maxtagViewFlag;
                        }
                        addTagMark(x, y);
                        if (listener != null) {
                            listener.onStickerAdded(path, x, y, bean.getPointNum(), maxtagViewFlag + 1);
                        }
                    } else {
                        ToastUtil.showShort(context, "最多添加5个标签!");
                    }
                }else {
                    // No stored list yet for this path, so the first tag gets flag 1.
                    addTagMark(x, y);
                    if (listener != null) {
                        listener.onStickerAdded(path, x, y, bean.getPointNum(),1);
                    }
                }
            }
        });
    }

    public PagerItemView(Context context) {
        super(context);
        initView(context);
    }

    public PagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SelectImageBean getBean() {
        return bean;
    }

    /**
     * A null bean is stored but nothing else happens. The layout, sampled bitmap and tags keep
     * showing the previous image.
     */
    public void setData(SelectImageBean bean) {
        this.bean = bean;
        if (this.bean != null) {

            String path;
            if (bean.getType() == 0) {
                path = this.bean.getImageUrl();
            }else {
                path = this.bean.getProcessImageUrl();
            }

            stickerView.setImagePath(path);
            // The sticker layer is movable here, unlike the read-only page in ShowImagePagerItem.
            stickerView.setMove(true);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // 适应得到的大小
            int[] fitSize = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, screenWidth);

            //把得到的宽高赋值
            imageWidth = fitSize[0];
            imageHeight = fitSize[1];

            // All four stacked layers get the same fitted size, so a point in one layer means the
            // same place in the others.
            ViewSizeUtil.setSize(bigImageView, fitSize[0], fitSize[1]);
            ViewSizeUtil.setSize(filterImageView, fitSize[0], fitSize[1]);
            ViewSizeUtil.setSize(stickerView, fitSize[0], fitSize[1]);
            ViewSizeUtil.setSize(tagLayout, fitSize[0], fitSize[1]);

            // Sampling options are built from the bounds just read, with 480 and 720 as the
            // limits, so the filter works on a reduced bitmap.
            BitmapFactory.Options options1 = BitmapSaver.getSampleOptions(options, 480, 720);
            filterBitmap = BitmapFactory.decodeFile(path, options1);
            //设置原图
            if (filterBitmap != null && filterImageView != null) {
                filterImageView.setImageBitmap(filterBitmap);
            }
            // The visible image is loaded separately through ImageLoader at up to 600 by 600 and
            // fit-centred, independent of filterBitmap.
            ImageLoader.builder().loadResized(bigImageView, path, 600, 600).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();

            //获取对应的标签
            List<TagViewBean> tagViewBeens = TagViewManager.getTagViewsByPath(path);
            // Stored tags for this path are laid out at the fitted size; with none stored, the tag
            // layout is left as it is.
            if (tagViewBeens != null && tagViewBeens.size() > 0) {
                TagViewManager.layoutPictureTags(tagLayout, tagViewBeens, fitSize[0], fitSize[1]);
            }
        }
    }

    /**
     * Only the sticker layer is retargeted; bean and the tag lookups still use the bean's own
     * path.
     */
    public void setPath(String path) {
        stickerView.setImagePath(path);
    }

    /**
     * 在照片上设置贴纸
     *
     * @param bitmap 贴纸的bitmap
     */
    public void setStickerBitmap(Bitmap bitmap) {
        stickerView.addSticker(bitmap);
    }

    /**
     * 加载标签
     */
    public void loadTags(int type) {
        // Hides the pending dot, then passes the type and the fitted size to layoutSingleTag for
        // the current path.
        if (tagLayout != null) {
            if (tagMarkView != null) {
                tagMarkView.setVisibility(INVISIBLE);
            }

            String path;
            if (bean.getType() == 0) {
                path = this.bean.getImageUrl();
            } else {
                path = this.bean.getProcessImageUrl();
            }

            TagViewManager.layoutSingleTag(tagLayout, path, type, imageWidth, imageHeight);
        }
    }

    public void hideTagMark() {
        if (tagMarkView != null) {
            tagMarkView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 添加滤镜效果
     *
     * @param type 当前滤镜的索引 (0 表示不添加滤镜)
     */
    public String applyFilter(int type) {
        // Returns the new processed path when a filter is applied (the current path when the image
        // is neither png nor jpg, as no filtered file can be written), and "0" when the filter is
        // cleared on a non-null bean. It returns "" when filterBitmap or bean is null.
        String path = "";
        // Any positive type applies a filter; zero or a negative value clears it.
        if (type > 0) {
            filterImageView.setVisibility(View.VISIBLE);

            if (filterBitmap != null) {
                //设置原图
                gpuImageFilter.setImage(filterBitmap);
                //对原图添加滤镜
                gpuImageFilter.setFilter(FilterManager.getInstance().createFilter(context, type));
                // The filtered bitmap is made on the calling thread and shown at once in the
                // overlay image view.
                final Bitmap filteredBitmap = gpuImageFilter.getBitmapWithFilterApplied();
                filterImageView.setImageBitmap(filteredBitmap);
                //保存加滤镜后的图片
                if (bean != null) {
                    if (bean.getType() == 0) {
                        path = bean.getImageUrl();
                    }else {
                        path = bean.getProcessImageUrl();
                    }

                    File file = new File(path);
                    String name = file.getName();
                    // Takes the text after the last dot: "IMG_1.JPG" gives "JPG", so jpg is true.
                    // A name with no dot yields the whole name, and mixed cases such as "Jpg"
                    // match neither flag.
                    final String postion = name.substring(name.lastIndexOf(".") + 1);
                    final boolean png = "png".equals(postion) || "Png".equals(postion) || "PNG".equals(postion);
                    final boolean jpg = "jpg".equals(postion) || "jpeg".equals(postion) || "JPG".equals(postion) || "JPEG".equals(postion);

                    // The output file name is "Filter_" plus the source file name. Filtering an
                    // already filtered image therefore nests the prefix.
                    final String finalPath = FileUtils.getPicturesPath("Filter_" + file.getName());

                    // The write runs on the shared executor. The bean below is updated without
                    // waiting, so the returned path may point at a file still being written.
                    ThreadPoolUtil.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            File outputFile = new File(finalPath);
                            // Removes an earlier output so the same name can be written again.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }

                            if (png) {
                                if (filteredBitmap != null) {
                                    BitmapSaver.savePng(filteredBitmap, outputFile);
                                }
                            }else if (jpg) {
                                if (filteredBitmap != null) {
                                    BitmapSaver.saveJpeg(filteredBitmap, outputFile);
                                }
                            }

                            // Drops any cached image for the output path so a later load reads the
                            // newly written file.
                            ImageLoader.evictCache(finalPath);
                        }
                    });
                    // When neither png nor jpg matches, no file is written and the bean keeps its
                    // type and path; path still holds the current path.
                    if (png || jpg) {
                        bean.setType(1);
                        bean.setProcessImageUrl(finalPath);
                        bean.setFilterNum(type);
                        path = finalPath;
                    }
                }
            }
        } else {
            // Clearing only hides the overlay and resets the filter number; type and processed
            // path stay as set by an earlier filter.
            filterImageView.setVisibility(View.INVISIBLE);

            if (bean != null) {
                bean.setFilterNum(0);
                path = "0";
            }
        }
        return path;
    }

    public void setOnViewClickListener(OnStickerAddListener listener) {
        this.listener = listener;
    }


    /**
     * On confirm, the tag is removed from the store and from the layout, and the
     * "Tag_List_changed" broadcast is sent.
     */
    private void showDeleteTagDialog(final int tagFlag) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("删除提醒").setMessage("确定要删除该标签吗?").setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the removal, which runs whether or not it
                // succeeds.
                dialog.dismiss();
                //删除集合中对应的标签
                String path;
                if (bean.getType() == 0) {
                    path = bean.getImageUrl();
                }else {
                    path = bean.getProcessImageUrl();
                }
                TagViewManager.removeTagView(path, tagFlag);
                tagLayout.removeTagView(tagFlag);
                context.sendBroadcast(new Intent("Tag_List_changed"));
            }
        }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The touch listener passes the current path, the tap point, the bean's point number as type,
     * and the new tag flag.
     */
    public interface OnStickerAddListener{
        /**
         * 点击图片添加标签时回调
         *
         * @param x    手指点击的x坐标
         * @param y    手指点击的y坐标
         */
        void onStickerAdded(String imagePath, int x, int y, int type, int tagFlag);
    }
    /**
     * 添加标签显示的圆点
     *
     * @param x 手指点击的x坐标
     * @param y 手指点击的y坐标
     */
    private void addTagMark(int x, int y) {
        // The dot is shifted 3 dp right and 4 dp up from the tap, converted to pixels for the
        // device density.
        int offsetLeft = DisplayUtil.dpToPx(context, 3.0F);
        int offsetTop = DisplayUtil.dpToPx(context, 4.0F);
        // A new dot view is made on each call; earlier dots stay in tagLayout until removeAllTags.
        tagMarkView = new ImageView(context);
        tagMarkView.setImageResource(R.mipmap.tag_circle);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x + offsetLeft;
        layoutParams.topMargin = y - offsetTop;

        if (tagLayout != null) {
            tagLayout.addView(tagMarkView, layoutParams);
        }
    }

    /**
     * Clears the ImageLoader builder and the tags in tagLayout.
     */
    public void release() {
        ImageLoader.builder().clear();
        if (tagLayout != null) {
            tagLayout.clearTags();
        }
    }

    /**
     * Removes every child of tagLayout, including the dot views that addTagMark added.
     */
    public void removeAllTags() {
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
    }
}
