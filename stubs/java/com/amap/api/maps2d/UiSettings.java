package com.amap.api.maps2d;

/**
 * Stand-in for AMap's map control settings. The plain map view draws no zoom buttons, so there
 * is nothing to switch.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
