package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlatformGeocoder;

import java.util.List;

/**
 * Stand-in for AMap's location client: each fix is the freshest last known location of the
 * platform LocationManager's providers (error 12 without permission, 13 when no provider has one),
 * with its address from android.location.Geocoder when the options ask for it. Fixes repeat at the
 * option's interval until stopLocation, unless one fix is enough. The listener runs on the main
 * thread.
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
            final Location location;
            try {
                location = lastKnownLocation();
            } catch (SecurityException e) {
                deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
                return;
            }
            if (location == null) {
                deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location available"));
            } else if (!option.isNeedAddress()) {
                // The platform's coordinates are passed on unchanged, unlike AMap, whose fixes
                // inside mainland China are in the GCJ-02 system rather than the WGS-84 the
                // platform reports.
                deliver(new AMapLocation(location.getLatitude(), location.getLongitude(), null, null, null));
            } else {
                PlatformGeocoder.byLocation(context, location.getLatitude(), location.getLongitude(), 1,
                        new PlatformGeocoder.Result() {
                            @Override
                            public void onResult(List<Address> addresses) {
                                Address a = addresses.isEmpty() ? null : addresses.get(0);
                                deliver(new AMapLocation(location.getLatitude(), location.getLongitude(),
                                        a == null ? null : PlatformGeocoder.formatAddress(a),
                                        a == null ? null : a.getAdminArea(),
                                        a == null ? null : a.getLocality()));
                            }
                        });
            }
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

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only cached fixes are read and no fresh one is ever requested, so a fix can be old, or
        // missing when nothing on the device has located lately, unlike AMap, which locates
        // afresh.
        for (String provider : manager.getProviders(false)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Hands the fix to the listener, then plans the next one unless one is enough. */
    private void deliver(AMapLocation fix) {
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
}
