/*
 * Holds one picker entry: a display name and an image path relative to the assets folder.
 */
package com.velrivex.youyu.app.im.view.express;

public class ExpressImageBean {
    private String name; // 表情名
    private int imageId;
    private String imagePath;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Expected as an asset-relative path such as "sticker/x/a.png"; the adapter adds the asset URI
     * prefix when loading.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        return "ShowExpressImageBean{" +
                "name='" + name + '\'' +
                ", imageId=" + imageId +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }
}
