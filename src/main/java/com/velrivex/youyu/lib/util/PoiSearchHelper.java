/*
 * Runs asynchronous AMap POI searches over a fixed list of place categories, optionally limited to
 * 2000 m around a coordinate, and forwards each result page to one registered listener. The
 * singleton is itself the search callback, so results from overlapping searches all reach the same
 * listener with nothing linking them to the request that made them.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

public class PoiSearchHelper implements PoiSearch.OnPoiSearchListener {

    private OnPoiListGetListener poiListener;
    private static PoiSearchHelper instance;


    public static PoiSearchHelper getInstance() {
        if (instance == null) {
            synchronized (PoiSearchHelper.class) {
                if (instance == null) {
                    instance = new PoiSearchHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Empty coordinate strings or zero values search without an area limit; unparsable text throws
     * NumberFormatException, caught before searchPOIAsyn, so no search runs and the listener is
     * not called.
     */
    public void searchPoi(Context context, String longitude, String latitude, int pageIndex) {

        // 第一个参数表示搜索字符串 // 第二个参数表示POI搜索类型
        PoiSearch.Query query = new PoiSearch.Query("",
                "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|自然地名|热点地名|标志性建筑物|室内设施", "");
        // Each page holds up to 20 items and pageIndex picks the page.
        query.setPageSize(20); // 设置每页最多返回多少条poiitem
        query.setPageNum(pageIndex); // 设置查询页码

        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);

        double lat = 0, lon = 0;
        try {
            lat = TextUtils.isEmpty(latitude) ? 0 : Double.parseDouble(latitude);
            lon = TextUtils.isEmpty(longitude) ? 0 : Double.parseDouble(longitude);
            // 设置搜索区域为以该坐标为圆心，其周围2000米范围
            if (0 != lat && 0 != lon) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon),
                        2000, true));
            }
            poiSearch.searchPOIAsyn();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {

        if (poiListener != null) {
            // A null result is passed on as a null list with the code, so the listener must check
            // both.
            poiListener.onPoiListResult(poiResult != null ? poiResult.getPois() : null, code);
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /**
     * Only one listener is held; a new call replaces it.
     */
    public void setOnGetPoiListListener(OnPoiListGetListener poiListener) {
        this.poiListener = poiListener;
    }


    public interface OnPoiListGetListener {
        public void onPoiListResult(List<PoiItem> list, int code);
    }

}
