/*
 * Groups a city with its counties, a code and a flag. The list is kept by reference, and hasMore
 * reads false until it is set.
 */
package com.velrivex.youyu.bean;

import java.util.List;

/**
 * The chosen city and its counties (/api/1.0/locationArea/getAreaInfo): currentItem = the city,
 * items = its counties, hasMore = cityOpen, cursor = the answer's code.
 */
public class PagedResult {
    private FreshTopicBean currentItem;
    /**
     * Same element type as currentItem, so the city and its counties share one shape; null until
     * setItems is called.
     */
    private List<FreshTopicBean> items;
    /**
     * Has a setter only, so the stored code cannot be read back through this class.
     */
    private String cursor;
    private boolean hasMore;

    public FreshTopicBean getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(FreshTopicBean currentItem) {
        this.currentItem = currentItem;
    }

    public List<FreshTopicBean> getItems() {
        return items;
    }

    public void setItems(List<FreshTopicBean> items) {
        this.items = items;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
