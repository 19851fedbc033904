/*
 * Only the constructor assigns these fields and the getters only read them, so a holder's views
 * and icon resources stay fixed for its lifetime.
 */
package com.velrivex.youyu.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One bottom tab of NavigationActivity: its icon view, the normal and the selected icon
 * resources, and its name view.
 */
public class ItemViewHolder {

    private ImageView icon;
    /**
     * getIndex returns normalRes and getResId returns selectedRes, so choose the getter by the
     * tab's state, not by its name.
     */
    private int normalRes;
    private int selectedRes;
    private TextView name;

    public ItemViewHolder(ImageView icon, int normalRes, int selectedRes, TextView name) {
        this.icon = icon;
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
        this.name = name;
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * The icon shown while this tab is selected.
     */
    public int getResId() {
        return selectedRes;
    }

    /**
     * The icon shown while this tab is not selected.
     */
    public int getIndex() {
        return normalRes;
    }
}
