package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's input tips, handed on to android.location.Geocoder: places matching the
 * keyword (with the city after it). The listener runs on the main thread with code 1000 and the
 * tips, empty when the geocoder has nothing.
 */
public class Inputtips {

    private static final int MAX_TIPS = 10;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final String keyword = query.keyword == null ? "" : query.keyword.trim();
        final String city = query.city == null ? "" : query.city.trim();
        PlatformGeocoder.Result answer = new PlatformGeocoder.Result() {
            @Override
            public void onResult(List<Address> addresses) {
                List<Tip> tips = new ArrayList<>();
                for (Address a : addresses) {
                    tips.add(new Tip(PlatformGeocoder.nameOf(a), new LatLonPoint(a.getLatitude(), a.getLongitude())));
                }
                if (listener != null) {
                    listener.onGetInputtips(tips, PlatformGeocoder.CODE_SUCCESS);
                }
            }
        };
        if (keyword.length() > 0) {
            // The city is only appended to the search text here, unlike AMap, which uses it to
            // favour tips in that city or, with a city limit, to restrict them; a failed look-up
            // also comes back as code 1000 with no tips.
            PlatformGeocoder.byName(context, city.length() > 0 ? keyword + " " + city : keyword, MAX_TIPS, answer);
        } else {
            PlatformGeocoder.none(answer);
        }
    }
}
