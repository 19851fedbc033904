/*
 * Keeps one process-wide list reference so two screens can work on the same ImageBean objects
 * without passing them through an Intent.
 */
package com.velrivex.youyu.app.publishimage.service;

import com.velrivex.youyu.app.publishimage.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the picker's current grid list (all photos or one album) to the full-screen browser:
 * ShowImagesActivity sets it before opening ShowAllBigImageActivity, which reads the same list and
 * whose positions are indexes into it. The list is shared, not copied, so selections made in the
 * browser show in the grid.
 */
public class BigImageDataManager {
    private static BigImageDataManager instance;
    private List<ImageBean> images = new ArrayList<>();

    private BigImageDataManager() {
    }

    /**
     * synchronized so two threads calling it for the first time at once cannot create two
     * instances holding different lists.
     */
    public static synchronized BigImageDataManager getInstance() {
        if (instance == null) {
            instance = new BigImageDataManager();
        }
        return instance;
    }

    public void setImages(List<ImageBean> images) {
        // Stores the reference itself; passing null makes getImageList return null.
        this.images = images;
    }

    public List<ImageBean> getImageList() {
        return images;
    }
}
