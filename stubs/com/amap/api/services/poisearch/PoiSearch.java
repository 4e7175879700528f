// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): place search. There is no
// remote place service: a search answers on the main looper with one place named after the
// keyword, at the centre of the search bound, or, with no bound, where the device is
// (AMapLocationClient's position source), in the query's city. With no keyword, no centre, or a
// page past the first, the page is empty. The place id carries its coordinate, so AMapNavi can
// route to a NaviPoi that has only the id.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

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
        final PoiResult result = search();
        final OnPoiSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (query == null || TextUtils.isEmpty(query.keyword) || query.pageNum > 1 || query.pageSize < 1) {
            return new PoiResult(query, pois);
        }
        LatLonPoint centre = null;
        String address = query.city;
        String city = query.city;
        if (bound != null && bound.center != null) {
            centre = bound.center;
        } else {
            AMapLocation device = AMapLocationClient.getTestLocation();
            if (device != null && device.getErrorCode() == 0) {
                centre = new LatLonPoint(device.getLatitude(), device.getLongitude());
                address = device.getAddress();
                if (TextUtils.isEmpty(city)) {
                    city = device.getCity();
                }
            }
        }
        if (centre != null) {
            String id = String.format(Locale.US, "P%.6f,%.6f", centre.getLatitude(), centre.getLongitude());
            pois.add(new PoiItem(id, centre, query.keyword, address, city));
        }
        return new PoiResult(query, pois);
    }
}
