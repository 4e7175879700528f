// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): place search. There is no
// remote place service: a search finds, by its keyword in the name or the address, the places that
// a run or a test gave with addTestPlace (kept for the process, as the position source is, until
// clearTestPlaces), within the search bound when one is set, and answers one page of them on the
// main looper. The place id carries its coordinate, so AMapNavi can route to a NaviPoi that has
// only the id.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param city "" searches the whole country
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private static final List<PoiItem> places = new CopyOnWriteArrayList<>();

    /**
     * A place that searches can find from now on.
     */
    public static void addTestPlace(String name, String address, double latitude, double longitude) {
        String id = String.format(Locale.US, "P%.6f,%.6f", latitude, longitude);
        places.add(new PoiItem(id, new LatLonPoint(latitude, longitude), name, address, ""));
    }

    public static void clearTestPlaces() {
        places.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // Matched on the calling thread; only delivery is posted, unlike the SDK's background
        // search.
        final PoiResult result = search();
        final OnPoiSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    // Always success here; the SDK reports failures through this code.
                    target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        if (query == null || TextUtils.isEmpty(query.keyword) || query.pageNum < 1 || query.pageSize < 1) {
            return new PoiResult(query, found);
        }
        for (PoiItem place : places) {
            // The query's type and city are ignored here; the SDK narrows results by them.
            if ((place.getTitle().contains(query.keyword) || place.getSnippet().contains(query.keyword))
                    && (bound == null || AMapUtils.calculateLineDistance(latLng(bound.center),
                    latLng(place.getLatLonPoint())) <= bound.radiusInMeters)) {
                found.add(place);
            }
        }
        int from = Math.min(found.size(), (query.pageNum - 1) * query.pageSize);
        return new PoiResult(query, new ArrayList<>(found.subList(from,
                Math.min(found.size(), from + query.pageSize))));
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
