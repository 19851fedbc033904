/*
 * Records which filter is applied: the filter's display name, its id and an integer flag, all set
 * and read independently.
 */
package com.velrivex.youyu.app.publishimage.bean;

public class SelectFilterBean {
    /**
     * 滤镜显示名字
     */
    private String imageName;
    /**
     * 滤镜id
     */
    private int imageId;
    /**
     * An integer flag whose meaning is left to the callers.
     */
    private int flag;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Lists all three fields, which is handy when logging the chosen filter.
     */
    @Override
    public String toString() {
        return "SelectFilterBean{" +
                "imageName='" + imageName + '\'' +
                ", imageId=" + imageId +
                ", flag=" + flag +
                '}';
    }
}
