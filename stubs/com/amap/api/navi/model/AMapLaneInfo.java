// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): lane guidance at a junction.
// The stand-in never reports it; it is here for the AMapNaviListener signatures.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
