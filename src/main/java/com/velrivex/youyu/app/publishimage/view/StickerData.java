/*
 * Plain holder linking a sticker item to the image path it belongs to and its numeric id;
 * StickerView fills one per added sticker and passes it to StickerManager.addEntry.
 */
package com.velrivex.youyu.app.publishimage.view;

/**
 *编辑图片上的贴纸数据
 */

public class StickerData {
    /**
     *编辑图片路径
     */
    private String path;
    /**
     * 贴纸id
     */
    private int id;
    /**
     * 贴纸
     */
    private StickerItem sticker;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public StickerItem getSticker() {
        return sticker;
    }

    public void setSticker(StickerItem sticker) {
        this.sticker = sticker;
    }
}
