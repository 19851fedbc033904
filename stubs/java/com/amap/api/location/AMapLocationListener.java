package com.amap.api.location;

/**
 * Stand-in for AMap's location listener; AMapLocationClient calls it on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
