/*
 * Every field is a plain value that is set and read directly. tag and pageStep have setters only,
 * so what is written there cannot be read back through this class.
 */
package com.velrivex.youyu.bean;

/**
 * A gathering note (DataLoader.fetchGatheringNotes, CollectRepository.fetchGatheringPlaceList), kept in
 * a paging bean's fields: cursorToken = note id, tag = title, sortField = cover image, keyword = page url,
 * pageNum / pageSize = cover width / height, pageStep = collection flag.
 */
public class PageQuery {
    private String cursorToken;
    private String tag;
    private String sortField;
    private String keyword;
    /**
     * Primitive ints default to 0, so a note whose size was never set reads as 0 by 0; any ratio
     * computed from these two values needs a zero check first.
     */
    private int pageNum;
    private int pageSize;
    private int pageStep;

    public String getCursorToken() {
        return cursorToken;
    }

    public void setCursorToken(String cursorToken) {
        this.cursorToken = cursorToken;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageStep(int pageStep) {
        this.pageStep = pageStep;
    }
}
