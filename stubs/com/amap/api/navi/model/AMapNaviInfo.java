// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): the older form of a guidance
// update; AMapNavi reports it with each NaviInfo, and the app reads nothing from it.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
