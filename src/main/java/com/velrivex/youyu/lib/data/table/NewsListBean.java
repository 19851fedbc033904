/*
 * Holds only the nullable key of a news list row, set through either constructor or setId; it has
 * no other data.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Row of the news list table; only its key is used (banners are stored as BannerDataBean).
 */
public class NewsListBean {

    private Long id;

    public NewsListBean(Long id) {
        this.id = id;
    }

    public NewsListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
