/*
 * Holds one entry of the places list: its name, text, cover, cost, distance, like count and tags,
 * each stored as set and returned unchanged.
 */
package com.velrivex.youyu.bean;

import java.util.List;

/**
 * A place of the good-places list (/api/1.0/printfoot/printfootList).
 */
public class GoToDetailBean {
    private String footId;
    private String title; // name
    private String msg; // description
    private String imageUrl; // first cover image
    /**
     * Kept as a float, so a cost that was never set reads as 0.0, the same as a cost of zero.
     */
    private float money; // cost
    /**
     * Also a float that defaults to 0.0, so an unset distance cannot be told apart from zero
     * distance.
     */
    private float distance;
    /**
     * The like count is text, unlike money and distance, so it must be parsed before it is
     * compared.
     */
    private String num; // liked count
    /**
     * Stored and returned as the same list reference, and null until setTagList is called.
     */
    private List<String> tagList; // classify names

    public String getFootId() {
        return footId;
    }

    public void setFootId(String footId) {
        this.footId = footId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }
}
