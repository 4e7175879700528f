// Stand-in for the AMap navigation SDK (com.autonavi.tbt): a traffic facility ahead (older form).
// The stand-in never reports it; it is here for the AMapNaviListener signature.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
