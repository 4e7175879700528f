package com.draratra.driver95128.beans;

import java.io.Serializable;

/**
 * One receiver of a red packet: avatar, name, time (seconds), amount (fen) and whether it was the
 * largest share. Part of the Serializable RedDeatilsListBean, so Serializable too.
 */
public class RedReceiveListBean implements Serializable {
    private String head_img;
    private String user_name;
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a Date.
     */
    private long receive_time;
    /**
     * In fen: 150 is 1.50 yuan.
     */
    private int amount;
    /** Not 0: this receiver got the largest share. */
    private int is_max;

    public String getHead_img() {
        return head_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public long getReceive_time() {
        return receive_time;
    }

    public int getAmount() {
        return amount;
    }

    public int getIs_max() {
        return is_max;
    }
}
