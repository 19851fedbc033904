/*
 * Pages through NoveltyImageBean images for the full-size viewer, reusing a pool of five
 * ShowImageBigItem views chosen by position % 5. instantiateItem picks the network or local path
 * by the bean type and binds the pooled view with the current viewHeight. It also makes a tap
 * close the hosting LookShowBigImageActivity. release nulls the image list, releases every pooled
 * view and clears ImageLoader.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.activity.LookShowBigImageActivity;
import com.velrivex.youyu.app.publishimage.nineview.ShowImageBigItem;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 查看大图界面PagerView的Adapter
 */
public class LookShowBigPagerNoveltyAdapter extends PagerAdapter {
    private ArrayList<NoveltyImageBean> images;

    private List<ShowImageBigItem> items;

    private Context context;

    /**
     * Height handed to each item at bind time; set it before pages are created, as items already
     * bound keep the value they got.
     */
    private int viewHeight;

    public LookShowBigPagerNoveltyAdapter(Context context, ArrayList<NoveltyImageBean> images){
        this.context = context;
        this.images = images;
        items = new ArrayList<>();
        // The five views are created here and reused for every position.
        for (int i = 0; i < 5; i++) {
            ShowImageBigItem item = new ShowImageBigItem(context);
            items.add(item);
        }
    }
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    @Override
    public int getCount() {
        return this.images == null ? 0 : this.images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if(images == null || position >= images.size()){
            return null;
        }

        NoveltyImageBean bean = images.get(position);
        String php;
        // Comparing with the literal first means a null type falls to the local path instead of
        // throwing.
        if("0".equals(bean.getType())){
            php = bean.getInternetImageUrl();
        }else{
            php = bean.getLocalImageUrl();
        }
        // An image without a path gets no page and null is returned.
        if(php == null || php.length() <= 0){
            return null;
        }

        // Example: position 6 shares slot 1 with position 1.
        int index = position % 5;
        ShowImageBigItem imageItem = items.get(index);
        imageItem.setViewHeight(viewHeight);
        imageItem.bindData(bean,position);
        imageItem.setTag(php);
        imageItem.setOnImageClick(new ShowImageBigItem.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // The context must be the LookShowBigImageActivity hosting this pager, or the cast
                // fails; a tap on any image unregisters that activity from PublishActivityStack,
                // then finishes it.
                PublishActivityStack.removeActivity((LookShowBigImageActivity) context);
                ((LookShowBigImageActivity)context).finish();
            }
        });
        container.addView(imageItem);
        return imageItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position % 5;
        // Removes whatever view occupies the slot, with no check of which position it now shows.
        container.removeView(items.get(index));
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }


    //退出
    public void release(){
        // With images null, getCount returns 0 and instantiateItem returns null for any position.
        images = null;
        if(items != null){
            for(ShowImageBigItem item : items){
                item.release();
            }
        }

        // Clears the shared ImageLoader in addition to the pooled items.
        ImageLoader.builder().clear();
    }
}
