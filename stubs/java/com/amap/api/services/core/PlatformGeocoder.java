package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the AMap search stand-in (not an AMap class): hands the searches on to
 * android.location.Geocoder off the main thread. An absent geocoder or a failed lookup gives an
 * empty list.
 */
public final class PlatformGeocoder {

    /** AMap's success code. */
    public static final int CODE_SUCCESS = 1000;

    public interface Lookup {
        List<Address> run(Geocoder geocoder) throws Exception;
    }

    public interface Result {
        void onResult(List<Address> addresses);
    }

    private PlatformGeocoder() {
    }

    public static void lookup(Context context, final Lookup lookup, final Result result) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                if (Geocoder.isPresent()) {
                    try {
                        found = lookup.run(new Geocoder(appContext, Locale.getDefault()));
                    } catch (Exception e) {
                        found = null;
                    }
                }
                final List<Address> addresses = found == null ? new ArrayList<Address>() : found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(addresses);
                    }
                });
            }
        }, "AMapSearch").start();
    }

    /** All address lines joined, the way AMap formats an address. */
    public static String formatAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /** The place's own name: the feature name, else the first address line. */
    public static String nameOf(Address address) {
        if (address.getFeatureName() != null && address.getFeatureName().length() > 0) {
            return address.getFeatureName();
        }
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
    }
}
