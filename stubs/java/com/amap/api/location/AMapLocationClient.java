package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's location client: each fix is the freshest last known location of the
 * platform LocationManager's providers (error 12 without permission, 13 when no provider has one),
 * with its address from android.location.Geocoder when the options ask for it. Fixes repeat at the
 * option's interval until stopLocation, unless one fix is enough. The listener runs on the main
 * thread; the address lookup runs off it.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            final boolean needAddress = option.isNeedAddress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AMapLocation fix = locateOnce(needAddress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!started) {
                                return;
                            }
                            if (option.isOnceLocation()) {
                                started = false;
                            } else {
                                handler.postDelayed(locate, option.getInterval());
                            }
                            if (listener != null) {
                                listener.onLocationChanged(fix);
                            }
                        }
                    });
                }
            }, "AMapLocationClient").start();
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locateOnce(boolean needAddress) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location service");
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location available");
        }
        String address = null;
        String province = null;
        String city = null;
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    province = a.getAdminArea();
                    city = a.getLocality();
                }
            } catch (Exception e) {
                // the fix stays without an address
            }
        }
        return new AMapLocation(best.getLatitude(), best.getLongitude(), address, province, city);
    }
}
