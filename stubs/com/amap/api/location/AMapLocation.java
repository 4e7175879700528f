// Stand-in for the AMap location SDK (com.amap.api.location): one fix as delivered by
// AMapLocationClient. Position, speed and bearing are kept by android.location.Location.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix whose constructor and setters are package-private here, unlike AMap's public ones, so only
 * this package's client can fill it in.
 */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "";
    private String address;
    private String city;
    private String adCode;
    private String poiName;
    private int locationType;
    private int trustedLevel;

    AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * No more detail than the error text is known.
     */
    public String getLocationDetail() {
        // Here this returns the error text, where AMap keeps a separate detail string.
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public int getLocationType() {
        return locationType;
    }

    void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getTrustedLevel() {
        return trustedLevel;
    }

    void setTrustedLevel(int trustedLevel) {
        this.trustedLevel = trustedLevel;
    }
}
