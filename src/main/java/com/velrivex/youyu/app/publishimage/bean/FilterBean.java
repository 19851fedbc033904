/*
 * Read-only description of one filter choice: a type, a filter name, a label, an image resource
 * and a sort number. No setter or constructor assigns the fields, so they keep their defaults (0
 * or null) unless set from outside this class.
 */
package com.velrivex.youyu.app.publishimage.bean;

public class FilterBean {
    /**
     * 类型
     */
    private int type;
    private String filterName;
    private String showName;
    private int imageRes;
    /**
     * 序号
     */
    private int sortNum;

    public int getSortNum() {
        return sortNum;
    }

    public int getType() {
        return type;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getShowName() {
        return showName;
    }

    public int getImageRes() {
        return imageRes;
    }
}
