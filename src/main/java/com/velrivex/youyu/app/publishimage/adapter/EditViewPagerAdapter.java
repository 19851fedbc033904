/*
 * Builds one PagerItemView page per selected image and remembers where the user last tapped so a
 * tag can be attached there. setImages creates the pages and hooks each page's sticker callback.
 * That callback stores the tapped image path, click coordinates, picture index and tag flag in
 * shared fields, then notifies the outer OnViewClickListener. A later addTagView call reads those
 * fields, measures the image file, turns the click into relative offsets and hands a TagViewBean
 * to TagViewManager, so it only has meaning after a callback has fired. clearPageViews releases
 * the pages and drops the list.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.nineview.PagerItemView;
import com.velrivex.youyu.app.publishimage.tagview.ImageScaleUtils;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 编辑界面弹出PagerView的Adapter
 */
public class EditViewPagerAdapter extends PagerAdapter {
    private List<SelectImageBean> images;
    private OnViewClickListener listener;
    private List<View> pageViews;//保存显示互动的VIew
    private Context context;

    //点击位置和路径
    private String clickedPath;
    /**
     * Screen coordinates of the last tap, written by the page callback and read by addTagView to
     * place and orient the tag; both stay 0 until a page reports a tap.
     */
    private int clickX = 0;
    private int clickY = 0;
    /**
     * Index of the tapped picture and the flag the page reported with it, copied unchanged into
     * the TagViewBean.
     */
    private int picIndex = 0;
    private int tagViewFlag = 0;

    public EditViewPagerAdapter(Context context){
        this.context = context;
        pageViews = new ArrayList<>();
    }

    public List<SelectImageBean> getImages() {
        return images;
    }

    public List<View> getPageViews() {
        return pageViews;
    }

    public void setImages(List<SelectImageBean> images) {
        this.images = images;
        // Each bean yields one page, in list order, so page position matches image index; null or
        // empty input adds no pages.
        if(images != null && images.size() > 0){
            for(SelectImageBean bean : images){
                PagerItemView itemView = new PagerItemView(context);
                itemView.setData(bean);
                itemView.setOnViewClickListener(new PagerItemView.OnStickerAddListener() {
                    @Override
                    public void onStickerAdded(String path, int clickX, int clickY, int index, int flag) {
                        // The tap is stored before the listener runs, so a listener that reacts by
                        // calling addTagView already sees this tap's path and coordinates.
                        clickedPath = path;
                        EditViewPagerAdapter.this.clickX = clickX;
                        EditViewPagerAdapter.this.clickY = clickY;
                        picIndex = index;
                        tagViewFlag = flag;
                        if(EditViewPagerAdapter.this.listener != null){
                            listener.onViewClick(path, tagViewFlag);
                        }
                    }
                });
                // The tag holds the path being shown: the original image URL for type 0, otherwise
                // the processed image URL.
                itemView.setTag(bean.getType() == 0 ? bean.getImageUrl() : bean.getProcessImageUrl());
                pageViews.add(itemView);
            }
        }
    }

    @Override
    public int getCount() {
        // Zero when pageViews is empty or has been nulled by clearPageViews.
        return pageViews != null && pageViews.size() > 0 ? pageViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt page for this position is re-added each time the pager asks for it, so the
        // same view object and its state come back on every visit.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;//不会再使用被拿的items中缓存显示,都生成新的
    }
    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加互动的控制方法
     */
    public void addTagView(String tagViewContent) {

        //获取到图片的大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight from the file without allocating a
        // bitmap, giving the original pixel size used for scaling and stored on the tag.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clickedPath, options);
        int screenWidth = DisplayUtil.getScreenWidth(context);
        // fitSize receives the original size and the screen width and returns the displayed width
        // and height, which relate the click to the image.
        int[] imageShowSize = ImageScaleUtils.fitSize(options.outWidth,
                options.outHeight, screenWidth);
        // Maps the screen click to scale factors against the fitted image (as onTagMoved does).
        // Direction is 1 when the click lies right of screen centre, e.g. width 1080 and clickX
        // 600 give 1.
        float[] offsets = ImageScaleUtils.computeScaleFactors(clickX, clickY,
                options.outWidth, options.outHeight, imageShowSize[0],
                imageShowSize[1]);
        //计算是否在右边
        int direction = clickX > screenWidth / 2 ? 1 : 0;

        // The tag bundles the text, relative offsets, side, picture index, flag, original size and
        // path before TagViewManager takes it.
        TagViewBean tag = new TagViewBean();
        tag.setTabMessage(tagViewContent);
        tag.setXFloat(offsets[0]);
        tag.setYFloat(offsets[1]);
        tag.setDirection(direction);
        tag.setPicIndex(picIndex);
        tag.setTagViewFlag(tagViewFlag);
        tag.setWidth(options.outWidth);
        tag.setHeight(options.outHeight);
        tag.setImagePath(clickedPath);
        TagViewManager.addTagView(tag);
    }

    public void clearPageViews() {
        if (pageViews != null){
            for (View view : pageViews){
                if (view instanceof PagerItemView){
                    ((PagerItemView) view).release();
                }
            }
            // Each page is released before the list is cleared and then nulled; after this
            // getCount returns 0.
            pageViews.clear();
            pageViews = null;
        }
    }

    /**
     * Receives the tapped image path and tag flag each time a page reports a tap.
     */
    public interface OnViewClickListener {
        /**
         * 当View点击
         */
        void onViewClick(String path, int tagViewFlag);

    }
}
