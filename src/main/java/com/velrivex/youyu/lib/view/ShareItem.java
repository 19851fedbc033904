/*
 * Holds one share entry's display name and icon resource id. The share list adapter reads them
 * through the two getters.
 */
package com.velrivex.youyu.lib.view;

/**
 * 分享项：名称和图标资源
 */
public class ShareItem {
    int iconRes;
    String name;

    public int getIconRes() {
        return iconRes;
    }

    ShareItem() {
    }

    public ShareItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }
}
