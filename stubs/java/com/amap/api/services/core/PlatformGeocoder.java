package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the AMap stand-in (not an AMap class): hands look-ups on to android.location.Geocoder,
 * through its asynchronous API from Android 13 on and on a background thread before, and answers
 * on the main thread. An absent geocoder or a failed look-up gives an empty list.
 */
public final class PlatformGeocoder {

    /** AMap's success code. */
    public static final int CODE_SUCCESS = 1000;

    public interface Result {
        void onResult(List<Address> addresses);
    }

    private PlatformGeocoder() {
    }

    /** Places whose name matches. */
    public static void byName(Context context, final String name, final int maxResults, Result result) {
        lookup(context, result, new Lookup() {
            @Override
            public void async(Geocoder geocoder, Geocoder.GeocodeListener listener) {
                geocoder.getFromLocationName(name, maxResults, listener);
            }

            @Override
            @SuppressWarnings("deprecation")
            public List<Address> blocking(Geocoder geocoder) throws Exception {
                return geocoder.getFromLocationName(name, maxResults);
            }
        });
    }

    /** Addresses at and around the point, nearest first. */
    public static void byLocation(Context context, final double latitude, final double longitude,
                                  final int maxResults, Result result) {
        lookup(context, result, new Lookup() {
            @Override
            public void async(Geocoder geocoder, Geocoder.GeocodeListener listener) {
                geocoder.getFromLocation(latitude, longitude, maxResults, listener);
            }

            @Override
            @SuppressWarnings("deprecation")
            public List<Address> blocking(Geocoder geocoder) throws Exception {
                return geocoder.getFromLocation(latitude, longitude, maxResults);
            }
        });
    }

    /** Answers with no addresses (nothing to look up). */
    public static void none(Result result) {
        answer(new Handler(Looper.getMainLooper()), result, null);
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

    private interface Lookup {
        void async(Geocoder geocoder, Geocoder.GeocodeListener listener);

        List<Address> blocking(Geocoder geocoder) throws Exception;
    }

    private static void lookup(Context context, final Result result, final Lookup lookup) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!Geocoder.isPresent()) {
            answer(main, result, null);
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                lookup.async(geocoder, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(main, result, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(main, result, null);
                    }
                });
            } catch (RuntimeException e) {
                answer(main, result, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = lookup.blocking(geocoder);
                } catch (Exception e) {
                    found = null;
                }
                answer(main, result, found);
            }
        }, "AMapSearch").start();
    }

    private static void answer(Handler main, final Result result, List<Address> found) {
        final List<Address> addresses = found == null ? new ArrayList<Address>() : new ArrayList<>(found);
        main.post(new Runnable() {
            @Override
            public void run() {
                result.onResult(addresses);
            }
        });
    }
}
