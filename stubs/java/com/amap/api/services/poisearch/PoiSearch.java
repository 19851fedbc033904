package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's POI search, handed on to android.location.Geocoder: a keyword (with the city
 * after it) is looked up by name; without a keyword the bound's centre is looked up for the places
 * around it. Categories have no counterpart there and are not used. Pages start at 1 (0 also means
 * the first page). The listener runs on the main thread with code 1000 and the page, which is empty
 * when the geocoder has nothing.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(pageSize, 1);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /**
         * The radius and the distance sort are dropped and only the centre is kept, whereas AMap
         * limits the search to that circle around the centre and can sort the places by distance.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final int page = Math.max(query.pageNum, 1);
        final int size = query.pageSize;
        final String keyword = query.keyword == null ? "" : query.keyword.trim();
        final String city = query.city == null ? "" : query.city.trim();
        final SearchBound searchBound = bound;
        PlatformGeocoder.Result answer = new PlatformGeocoder.Result() {
            @Override
            public void onResult(List<Address> addresses) {
                ArrayList<PoiItem> pois = new ArrayList<>();
                for (int i = (page - 1) * size; i < addresses.size() && i < page * size; i++) {
                    Address a = addresses.get(i);
                    pois.add(new PoiItem("", new LatLonPoint(a.getLatitude(), a.getLongitude()),
                            PlatformGeocoder.nameOf(a), PlatformGeocoder.formatAddress(a), a.getLocality(),
                            a.getSubLocality()));
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois), PlatformGeocoder.CODE_SUCCESS);
                }
            }
        };
        // With a keyword the bound is not used at all, whereas AMap looks for the keyword inside
        // the bound when one is set.
        if (keyword.length() > 0) {
            PlatformGeocoder.byName(context, city.length() > 0 ? keyword + " " + city : keyword, page * size, answer);
        } else if (searchBound != null && searchBound.center != null) {
            PlatformGeocoder.byLocation(context, searchBound.center.getLatitude(), searchBound.center.getLongitude(),
                    page * size, answer);
        } else {
            PlatformGeocoder.none(answer);
        }
    }
}
