package com.draratra.driver95128.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.draratra.driver95128.R;

/**
 * Markers of the order broadcast map on the work screen: the pickup or destination point with its
 * estimated time and address, and the driver's own position. The caller fits the camera.
 */
public class WorkAddMapMarker {

    private static WorkAddMapMarker instance;

    /**
     * Synchronized, so two threads calling this at first use still share one instance.
     */
    public static synchronized WorkAddMapMarker getInstance() {
        if (instance == null) {
            instance = new WorkAddMapMarker();
        }
        return instance;
    }

    /**
     * Adds one marker to the map.
     *
     * @param time           estimated time shown above the point ("" shows none)
     * @param isStartAddress a pickup point (true) or a destination (false)
     * @param address        the point's address
     * @param isDriver       the driver's own position: a plain car point without texts
     * @param takeId         the order's passenger record id, kept as the marker's title
     */
    public void addMarkersToMap(double latitude, double longitude, String time, Boolean isStartAddress,
                                  String address, boolean isDriver, Activity activity, AMap aMap, int takeId) {
        // Inflated without a parent only to be turned into a marker bitmap.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_work_map_marker, null);
        TextView tvTime = view.findViewById(R.id.tv_marker_time);
        TextView tvAddress = view.findViewById(R.id.tv_marker_address);
        ImageView ivPoint = view.findViewById(R.id.iv_marker_point);
        // A driver marker ignores time, address and isStartAddress.
        if (isDriver) {
            tvTime.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            ivPoint.setImageResource(R.drawable.shape_marker_driver);
        } else {
            tvTime.setText(time);
            tvTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
            tvAddress.setText(address);
            tvAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
            // A null isStartAddress counts as a destination.
            boolean start = isStartAddress != null && isStartAddress;
            ivPoint.setImageResource(start ? R.drawable.shape_marker_start : R.drawable.shape_marker_end);
        }
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromView(view))
                .anchor(0.5f, 1f)
                .title(String.valueOf(takeId));
        aMap.addMarker(options);
    }
}
