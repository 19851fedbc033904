/*
 * Describes one image found on the device: its full original path, a thumbnail path, the folder it
 * belongs to and when it was taken. Each field is set and read on its own.
 */
package com.velrivex.youyu.app.publishimage.bean;

public class ImageDetailBean {
    /**
     * 图片全路径（包含文件名）
     */
    private String originalPath;
    /**
     * The thumbnail path is stored separately from originalPath, and nothing here derives one from
     * the other.
     */
    private String thumbPath;
    /**
     * 图片库总目录名
     */
    private String folderName;


    /**
     * 创建时间
     */
    private String dateTaken;


    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * The capture time is kept as a String, so any parsing or ordering by date is left to the
     * caller.
     */
    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }
}
