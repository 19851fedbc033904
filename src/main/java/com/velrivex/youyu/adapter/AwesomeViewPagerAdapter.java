/*
 * Pages through a post's images in a ViewPager. setData supplies the image list and one size entry
 * per image. instantiateItem then builds a ShowNoveltyInfoItem for each position and tags it with
 * the image's source string. getItemPosition later matches that tag against the current list, so a
 * page whose image is still present keeps its position and the others are dropped. A like callback
 * from a page opens the big-image screen through ARouter with the whole image list, the tapped
 * position and the height from setViewHeight; a plain click goes to the ImageActionListener.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.view.ShowNoveltyInfoItem;

import java.util.ArrayList;
import java.util.List;

public class AwesomeViewPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Null until setData runs; while it is null, getCount reports no pages and getItemPosition
     * drops every page.
     */
    private List<NoveltyImageBean> imageBeans;
    private int viewHeight;
    /**
     * One size entry per image, read with the same index as imageBeans, so it needs at least as
     * many entries as the image list or instantiateItem throws on get.
     */
    private List<int[]> itemSizes;
    /**
     * An ArrayList because it is handed to the big-image screen through withParcelableArrayList;
     * it holds the full image list, not only the shown page.
     */
    private ArrayList<NoveltyImageBean> imageList = new ArrayList<>();
    private ImageActionListener itemActionListener;

    public AwesomeViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * newsData must not be null. Existing pages are not rebuilt here; they are re-checked through
     * getItemPosition once notifyDataSetChanged is called.
     */
    public void setData(NoveltyTableBean newsData, List<int[]> sizes){
        this.imageBeans = newsData.getImageBeanList();
        this.itemSizes = sizes;
        // The viewer list is taken again from the new data on the next page creation.
        this.imageList.clear();
    }
    public List<NoveltyImageBean> getImageBeans(){
        return imageBeans;
    }

    //根据页面显示区域高度
    public void  setViewHeight(int height){
       this.viewHeight = height;
    }

    @Override
    public int getCount() {
        return imageBeans == null ? 0 :imageBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page whose source is no longer in the list is reported as POSITION_NONE so that the
        // pager destroys it.
        if (object == null || imageBeans == null) {
            return POSITION_NONE;
        }
        // The object is the ShowNoveltyInfoItem made by instantiateItem, whose tag holds its image
        // source string.
        ShowNoveltyInfoItem pageView = (ShowNoveltyInfoItem) object;
        String image = (String) pageView.getTag();
        if (image != null) {
            // Linear search for the page's source where the first match wins: with sources [a, b,
            // c], a page tagged b stays at position 1 and a page tagged d is dropped.
            for (int i = 0; i < imageBeans.size(); i++) {
                NoveltyImageBean node = imageBeans.get(i);
                // type "0" means the image comes from the network
                String src = "0".equals(node.getType()) ? node.getInternetImageUrl() : node.getLocalImageUrl();
                if (image.equals(src)) {
                    return i;
                }
            }
            return POSITION_NONE;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Positions past the list yield no page rather than an exception.
        if (imageBeans == null || position >= imageBeans.size()) {
            return null;
        }
        NoveltyImageBean node = imageBeans.get(position);
        String src = "0".equals(node.getType()) ? node.getInternetImageUrl() : node.getLocalImageUrl();
        // imageList is filled only while it is empty; setData empties it, so it follows the
        // latest data.
        if(imageList == null){
            imageList = new ArrayList<>();
        }
        //如果不刷新数据，则不需要新增
        if(imageList.size() == 0){
            imageList.addAll(imageBeans);
        }
        // An entry with no source gets no page view, though the list copy above has already been
        // made.
        if (src == null || src.length() <= 0) {
            return null;
        }

        ShowNoveltyInfoItem noveltyInfoItem = new ShowNoveltyInfoItem(context.getApplicationContext());
        noveltyInfoItem.bindData(node, position, itemSizes.get(position));
        // The tag is the key getItemPosition matches to find this page again after the data
        // changes.
        noveltyInfoItem.setTag(src);
        noveltyInfoItem.setOnImageClick(new ShowNoveltyInfoItem.OnNoveltyClickListener() {
            @Override
            public void onImageLike(int position) {
                // Here position is the argument passed by the page, which shadows the adapter's
                // page index; the viewer receives the full imageList so it can page on from that
                // point.
                ARouter.getInstance().build("/publishImage/LookShowBigImageActivity")
                        .withParcelableArrayList("data",imageList)
                        .withInt("contentType", 0)
                        .withInt("position", position)
                        .withInt("viewHeight", viewHeight)
                        .navigation();
            }

            @Override
            public void onImageClick() {
                if(itemActionListener != null){
                    itemActionListener.onAdded();
                }
            }


        });

        ((ViewPager) container).addView(noveltyInfoItem);
        // The view itself is the page key, matching the identity test in isViewFromObject.
        return noveltyInfoItem;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Scans the pager's children for the exact page object; clearing its click listener before
        // removal drops the page's hold on this adapter's callbacks.
        if (object != null) {
            ViewGroup group = (ViewGroup) container;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child == object) {
                    if (child instanceof ShowNoveltyInfoItem) {
                        ShowNoveltyInfoItem view = (ShowNoveltyInfoItem) child;
                        view.setOnImageClick(null);
                        view.release();
                    }
                    group.removeView(child);
                    break;
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, so restoreState has nothing to restore and pages are rebuilt
        // from imageBeans.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * Notified when a page reports a plain image click through onImageClick.
     */
    public interface ImageActionListener {
        void onAdded();
    }

    public void setItemActionListener(ImageActionListener listener) {
        this.itemActionListener = listener;
    }

}
