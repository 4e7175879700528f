package com.draratra.driver95128.beans;

import java.util.List;

/**
 * Today's online time (seconds), the reward (fen) and its rule, and the passengers the driver
 * recommended.
 */
public class TimeManageMentBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Seconds: 5400 is 1 h 30 min online today.
         */
        private long driverTime;
        /**
         * Fen: 500 is 5.00 yuan.
         */
        private int reward;
        private String rule;
        private List<ShareList> shareList;

        public long getDriverTime() {
            return driverTime;
        }

        public int getReward() {
            return reward;
        }

        public String getRule() {
            return rule;
        }

        public List<ShareList> getShareList() {
            return shareList;
        }
    }

    /** A recommended passenger and the time (seconds) they registered. */
    public static class ShareList {
        private String nickName;
        /**
         * Seconds: multiply by 1000 before building a Java Date.
         */
        private long regsitTime;

        public String getNickName() {
            return nickName;
        }

        public long getRegsitTime() {
            return regsitTime;
        }
    }
}
