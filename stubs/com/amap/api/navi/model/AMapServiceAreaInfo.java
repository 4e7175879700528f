// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): a motorway service area ahead.
// The stand-in never reports it; it is here for the AMapNaviListener signatures.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
