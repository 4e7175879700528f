/*
 * Gets a single device location fix through the AMap location SDK. It keeps the last longitude,
 * latitude and area code in static fields, so a later call that asks for the cache can answer at
 * once. Otherwise location builds a new client with one-shot, high-accuracy options and passes the
 * result to the listener on the main thread. open asks for GPS to be switched on, using the most
 * recent activity that ActivityMgr reports.
 */
package com.draratra.driver95128.utils;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.ThreadUtil;
import com.zentenia.util.StringUtils;

public class LocationUtils {

    private static double lng, lat;
    private static String adcode;

    public static void open() {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        GpsUtil.openGPS(activity);
    }

    //定位监听
    public static boolean location(boolean cache, LnglatListener listener) {
        // The cache is used only when the area code is non-empty and both coordinates are above 0.
        // Unset fields, or a negative coordinate west of Greenwich or south of the equator, always
        // lead to a fresh fix.
        if (cache&&!StringUtils.isEmpty(adcode)&&lng>0&&lat>0) {
            listener.onLocationChanged(0, lng, lat, adcode);
            return true;
        }
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        AMapLocationClient mLocationClient = new AMapLocationClient(activity);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The SDK callback is moved to the main thread, so the listener, and the writes to
                // the static cache, run there.
                ThreadUtil.excuteInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result reports error code -1 with zero coordinates and leaves the
                        // cache as it was.
                        if (aMapLocation == null) {
                            listener.onLocationChanged(-1, 0, 0, null);
                        } else {
                            // The cache is overwritten whatever the error code is, and the code is
                            // passed to the listener for it to check.
                            lng = aMapLocation.getLongitude();
                            lat = aMapLocation.getLatitude();
                            adcode = aMapLocation.getAdCode();
                            listener.onLocationChanged(aMapLocation.getErrorCode(), lng, lat, adcode);
                        }
                    }
                });

            }
        });


        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationOption.setMockEnable(false);
        mLocationOption.setSensorEnable(false);

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationOption.setLocationCacheEnable(true);
        mLocationOption.setOnceLocationLatest(true);

        //该方法默认为false，true表示只定位一次
        mLocationOption.setOnceLocation(true);

        mLocationOption.setGpsFirst(false);
        mLocationOption.setWifiScan(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The result is always true; the location arrives only through the listener.
        return true;
    }
}
