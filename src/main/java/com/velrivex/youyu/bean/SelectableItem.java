/*
 * Pairs a text label with a boolean flag, both read and written directly through getters and
 * setters.
 */
package com.velrivex.youyu.bean;

/**
 * A label with a selected state; /api/1.0/point/userPoint fills it with the user's points (label)
 * and whether they signed in today (selected).
 */
public class SelectableItem {
    private String label;
    /**
     * A primitive boolean, so an item is unselected until setSelected(true) is called.
     */
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
