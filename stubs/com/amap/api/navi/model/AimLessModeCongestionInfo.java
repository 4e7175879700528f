// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): congestion ahead while cruising.
// The stand-in never reports it; it is here for the AMapNaviListener signatures.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
