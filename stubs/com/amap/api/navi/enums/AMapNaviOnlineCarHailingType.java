// Stand-in for the AMap navigation SDK (com.amap.api.navi.enums): the ride-hailing stage a
// navigation is for (driving to pick up, or carrying the passenger).
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    PICKUP, TRANSPORT
}
