package com.draratra.driver95128.beans;

/**
 * State of the running order: 4 going to the pickup, 5 waiting for the passenger, 6 on the trip.
 */
public class CheckOrderTypeBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A long, like the order ids in OrderInfoBean and FinishOrderBean.
         */
        private long id;
        /**
         * 0 when the answer has no state, which is none of 4, 5 or 6.
         */
        private int state;

        public long getId() {
            return id;
        }

        public int getState() {
            return state;
        }
    }
}
