package com.draratra.driver95128.beans;

import java.io.Serializable;

/**
 * An express (parcel) order: addresses, goods type, arrival time (seconds), distance (metres),
 * income (fen) and type (0 immediate, otherwise booked). Passed in an Intent ("expressInfo").
 */
public class ExpressedBean implements Serializable {
    private String startAddress;
    private String endAddress;
    private String goodsType;
    /**
     * Seconds; multiply by 1000 for a Date.
     */
    private long arriveTime;
    /**
     * Metres: 12500 is 12.5 km.
     */
    private long distance;
    /**
     * Fen: 3550 is 35.50 yuan.
     */
    private int income;
    /**
     * 0 when absent, which reads as immediate.
     */
    private int expressType;

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public long getDistance() {
        return distance;
    }

    public int getIncome() {
        return income;
    }

    public int getExpressType() {
        return expressType;
    }
}
