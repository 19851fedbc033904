/*
 * Holds one blocked user for display: an id, an avatar, a name and an int type. It has plain
 * getters and setters with no checks.
 */
package com.velrivex.youyu.app.setinfo.model;

/**
 * 黑名单
 */
public class BlackListModel {

    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly without going through the accessors.
     */
    String userId;
    String headImage;
    String name;
    int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BlackListModle{" +
                "imageHead=" + headImage +
                "type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
