/*
 * Lazily created singleton holding two parallel 18-entry lists: GPUImage filter types and their
 * picker items (name, thumbnail, selection flag). A list position is the shared key: createFilter
 * turns a position into a filter through FilterFactory, and getFilterItems exposes the item at the
 * same position. Entry 0 is the original-image item, selected at construction and again after
 * resetSelection.
 */
package com.velrivex.youyu.app.publishimage.filters;

import android.content.Context;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SelectFilterBean;
import com.velrivex.youyu.app.publishimage.filters.FilterFactory.FilterType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 控制本地滤镜的UI和滤镜的产生
 */
public class FilterManager {
    // 滤镜类型
    private List<FilterType> filterTypes = new LinkedList<FilterType>();

    // 滤镜列表的界面数据
    private List<SelectFilterBean> filterItems;

    /**
     * Created on first getInstance call; every caller shares the same lists and selection flags.
     */
    private static FilterManager instance = null;

    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    private FilterManager() {
        // 准备滤镜
        filterTypes.add(FilterType.I_1977);
        filterTypes.add(FilterType.I_1977);
        filterTypes.add(FilterType.I_AMARO);
        filterTypes.add(FilterType.I_BRANNAN);
        filterTypes.add(FilterType.I_EARLYBIRD);
        filterTypes.add(FilterType.I_HEFE);
        filterTypes.add(FilterType.I_HUDSON);
        filterTypes.add(FilterType.I_INKWELL);
        filterTypes.add(FilterType.I_LOMO);
        filterTypes.add(FilterType.I_LORDKELVIN);
        filterTypes.add(FilterType.I_NASHVILLE);
        filterTypes.add(FilterType.I_RISE);
        filterTypes.add(FilterType.I_SIERRA);
        filterTypes.add(FilterType.I_SUTRO);
        filterTypes.add(FilterType.I_TOASTER);
        filterTypes.add(FilterType.I_VALENCIA);
        filterTypes.add(FilterType.I_WALDEN);
        filterTypes.add(FilterType.I_XPROII);

        // 准备滤镜的界面资源
        filterItems = new ArrayList<SelectFilterBean>();
        // Names and thumbnail ids are matched by index with filterTypes.
        String[] imgName = new String[]{"原图", "创新", "流年", "淡雅", "怡尚", "优格", "胶片",
                "黑白", "个性", "回忆", "高雅", "森系", "清新", "摩登", "绚丽", "优雅", "时尚", "新潮"};
        int[] image = new int[]{R.mipmap.image0_filter, R.mipmap.image1_filter, R.mipmap.image2_filter,
                R.mipmap.image3_filter, R.mipmap.image4_filter, R.mipmap.image5_filter, R.mipmap.image6_filter,
                R.mipmap.image7_filter, R.mipmap.image8_filter, R.mipmap.image9_filter, R.mipmap.image10_filter,
                R.mipmap.image11_filter, R.mipmap.image12_filter, R.mipmap.image13_filter, R.mipmap.image14_filter,
                R.mipmap.image15_filter, R.mipmap.image16_filter, R.mipmap.image17_filter,
        };
        // The bound 18 must equal the lengths of both arrays, or the loop throws or skips entries.
        for (int i = 0; i < 18; i++) {
            SelectFilterBean localFilterBean = new SelectFilterBean();
            localFilterBean.setImageName(imgName[i]);
            localFilterBean.setImageId(image[i]);
            // Flag 1 marks the selected item and 0 the others.
            localFilterBean.setFlag(0);
            filterItems.add(localFilterBean);
        }
        //设置原图选中
        filterItems.get(0).setFlag(1);
    }

    /**
     * 重置列表的选中效果
     */
    public void resetSelection() {
        if (filterItems != null) {
            for (SelectFilterBean locationFilterBean : filterItems) {
                locationFilterBean.setFlag(0);
            }
            // Selection falls back to the original-image entry at position 0.
            filterItems.get(0).setFlag(1);
        }
    }


    /**
     * 产生对应的filter
     */
    public GPUImageFilter createFilter(Context context, int type) {
        // type is a list position, not an enum value; for example 2 gives I_AMARO, and anything
        // outside 0 to 17 throws IndexOutOfBoundsException.
        return FilterFactory.createFilter(context, filterTypes.get(type));
    }

    public List<SelectFilterBean> getFilterItems() {
        // Returns the live list, so flag changes made by callers persist in the singleton.
        return filterItems;
    }

}
