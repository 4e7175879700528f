// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): the vehicle's details.
package com.amap.api.navi.model;

public class AMapCarInfo {

    private String carType;

    public void setCarType(String carType) {
        this.carType = carType;
    }
}
