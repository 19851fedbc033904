package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.PlatformGeocoder;

import java.util.List;

/**
 * Stand-in for AMap's geocoding search, handed on to android.location.Geocoder. Reverse geocoding
 * answers on the main thread with code 1000 and the point's address ("" when the geocoder has
 * none).
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        PlatformGeocoder.Result answer = new PlatformGeocoder.Result() {
            @Override
            public void onResult(List<Address> addresses) {
                RegeocodeAddress address = addresses.isEmpty() ? new RegeocodeAddress("", "")
                        : new RegeocodeAddress(PlatformGeocoder.formatAddress(addresses.get(0)),
                        addresses.get(0).getLocality());
                if (listener != null) {
                    // The code is 1000 even when the look-up failed or found nothing, unlike AMap,
                    // which reports such a failure with an error code.
                    listener.onRegeocodeSearched(new RegeocodeResult(address), PlatformGeocoder.CODE_SUCCESS);
                }
            }
        };
        if (query != null && query.point != null) {
            PlatformGeocoder.byLocation(context, query.point.getLatitude(), query.point.getLongitude(), 1, answer);
        } else {
            PlatformGeocoder.none(answer);
        }
    }
}
