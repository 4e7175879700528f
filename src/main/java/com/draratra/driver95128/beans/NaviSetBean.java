package com.draratra.driver95128.beans;

/** The driver's navigation preferences; data is also posted on EventBus after a save. */
public class NaviSetBean {
    private int ret;
    private String msg;
    /**
     * The same object is posted on EventBus, so subscribers see exactly the saved fields.
     */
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

    /** Each flag is on when not 0. broadcast: 0 off, 1 brief, 2 detailed. */
    public static class DataBean {
        private int evade_congestion;
        private int avoid_charges;
        private int no_high_speed;
        private int priority_high_speed;
        /**
         * Three values, not a flag: test for 1 and 2 rather than for not 0.
         */
        private int broadcast;

        public int getEvade_congestion() {
            return evade_congestion;
        }

        public int getAvoid_charges() {
            return avoid_charges;
        }

        public int getNo_high_speed() {
            return no_high_speed;
        }

        public int getPriority_high_speed() {
            return priority_high_speed;
        }

        public int getBroadcast() {
            return broadcast;
        }
    }
}
