/*
 * A plain record of one queued GPS fix, with a full constructor and a getter and setter for each
 * of its eleven fields; it holds no logic. id is the local key that uploaded rows are deleted by,
 * while the other fields carry the position, its time and the driver's state.
 */
package com.draratra.driver95128.services;

/**
 * One GPS fix waiting for upload (table LOCATE_RECORDS, see LocateRecordsDao). Gson writes the
 * fields under these names into the DRIVER_POINT_V2 and UPSTREAM_POINT payloads; the server
 * answers with the uploaded ids ("successIds"), which are deleted by key. positionTime is in
 * seconds.
 */
public class LocateRecords {
    /**
     * Boxed, so it may be null, while every other field is a primitive that defaults to 0.
     */
    private Long id;
    private int uid;
    private double latitude;
    private double longitude;
    /**
     * Elevation, speed, direction, accuracy and regioncode are ints, so a fractional reading must
     * be converted before it is stored here.
     */
    private int elevation;
    private int speed;
    private int direction;
    /**
     * A long; turning it into milliseconds means multiplying by 1000, which also has to be done in
     * long arithmetic.
     */
    private long positionTime;
    private int bizStatus;
    private int accuracy;
    private int regioncode;

    /**
     * Ten parameters after id are numeric, so passing two of them in the wrong order, such as
     * speed and direction, still compiles and silently stores wrong values.
     */
    public LocateRecords(Long id, int uid, double latitude, double longitude, int elevation,
            int speed, int direction, long positionTime, int bizStatus, int accuracy,
            int regioncode) {
        this.id = id;
        this.uid = uid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.speed = speed;
        this.direction = direction;
        this.positionTime = positionTime;
        this.bizStatus = bizStatus;
        this.accuracy = accuracy;
        this.regioncode = regioncode;
    }

    /**
     * Leaves id null and every number 0, so a fix built this way reports the position 0,0 until
     * its setters are called.
     */
    public LocateRecords() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getElevation() {
        return this.elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getPositionTime() {
        return this.positionTime;
    }

    public void setPositionTime(long positionTime) {
        this.positionTime = positionTime;
    }

    public int getBizStatus() {
        return this.bizStatus;
    }

    public void setBizStatus(int bizStatus) {
        this.bizStatus = bizStatus;
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getRegioncode() {
        return this.regioncode;
    }

    public void setRegioncode(int regioncode) {
        this.regioncode = regioncode;
    }
}
