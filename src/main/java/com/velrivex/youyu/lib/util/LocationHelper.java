/*
 * Wraps an AMap location client in a process-wide singleton that starts locating when created and
 * reports results to one registered listener. The client option asks for high accuracy, addresses
 * and a 2000 ms interval, but onLocationChanged stops the client after the first non-null
 * callback, success or error, so startLocation must be called again for a new fix. The last
 * successful address, coordinates, province and city are kept as strings. destroy releases the
 * client and clears the singleton so the next getInstance builds a fresh helper.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper implements AMapLocationListener {

    private static LocationHelper instance = null;
    private AMapLocationClient client = null;
    private AMapLocationClientOption clientOption = null;
    /**
     * Set only on a successful fix; an error leaves the previous values in place.
     */
    private String address, latitude, longitude, province, city;
    private OnLocationGetListener locationListener;


    /**
     * The application context is used so the long-lived singleton keeps no activity.
     */
    private LocationHelper(Context c) {
        client = new AMapLocationClient(c.getApplicationContext());
        client.setLocationListener(this);
        client.setLocationOption(buildClientOption());
        startLocation();
    }


    /**
     * The Context matters only on first creation; later calls return the existing helper whatever
     * is passed.
     */
    public static LocationHelper getInstance(Context c) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(c);
                }
            }
        }
        return instance;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Concatenating with "" turns a null string into "null" and numbers into their
                // decimal text, e.g. latitude 39.9 becomes "39.9".
                address = "" + amapLocation.getAddress();
                latitude = "" + amapLocation.getLatitude();
                longitude = "" + amapLocation.getLongitude();
                province = "" + amapLocation.getProvince();
                city = "" + amapLocation.getCity();

                if(locationListener != null){
                    // The interface takes longitude before latitude.
                    locationListener.onLocation(address, longitude, latitude);
                    locationListener.onRegion(province, city);
                }
            } else {
                LogUtils.log("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());

                if(locationListener != null){
                    // On error the listener receives empty strings, which lets it tell a failure
                    // from a fix.
                    locationListener.onLocation("", "", "");
                    locationListener.onRegion("", "");
                }
            }
            // Stopping after any result makes locating one-shot even though the option is not set
            // for a single fix.
            stopLocation();
        }

    }

    private AMapLocationClientOption buildClientOption() {
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Interval in milliseconds between updates while the client runs; the HTTP timeout below
        // is 30 * 1000 ms = 30 s.
        clientOption.setInterval(2000);
        clientOption.setGpsFirst(false);
        clientOption.setHttpTimeOut(30 * 1000);
        clientOption.setNeedAddress(true);
        clientOption.setOnceLocation(false);
        clientOption.setOnceLocationLatest(false);
        // This setter is static, so the protocol applies to every client, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        clientOption.setSensorEnable(false);
        clientOption.setWifiScan(true);
        clientOption.setLocationCacheEnable(true);
        return clientOption;
    }

    public void startLocation() {
        if(client != null) {
            client.startLocation();
        }
    }

    private void stopLocation() {
        if(client != null) {
            client.stopLocation();
        }
    }

    /**
     * After destroy this object has no client, so startLocation on it does nothing; getInstance
     * must be called again.
     */
    public void destroy() {
        if(client != null) {
            client.onDestroy();
            client = null;
        }
        if(clientOption != null) {
            clientOption = null;
        }

        if(instance != null) {
            instance = null;
        }
    }


    /**
     * Only one listener is held; a new call replaces it and null stops callbacks.
     */
    public void setOnGetDataListener(OnLocationGetListener listener){
        locationListener = listener;
    }


    public interface OnLocationGetListener{
        void onRegion(String province, String city);
        void onLocation(String address, String longitude, String latitude);
    }

}
