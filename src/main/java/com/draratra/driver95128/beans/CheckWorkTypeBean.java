package com.draratra.driver95128.beans;

/** The driver's work state as the server sees it: work_on 1 means at work. */
public class CheckWorkTypeBean {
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
         * A missing value reads as 0, which is not 1.
         */
        private int work_on;

        public int getWork_on() {
            return work_on;
        }
    }
}
