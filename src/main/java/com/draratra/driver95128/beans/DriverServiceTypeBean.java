/*
 * Lists each service type the driver holds with its review status: a ret code and msg beside data,
 * which wraps takeList, one entry per service type.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** The driver's service types with their review status. */
public class DriverServiceTypeBean {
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
        private List<TakeListBean> takeList;

        public List<TakeListBean> getTakeList() {
            return takeList;
        }

        /** One service type; status 1 enabled, 2 waiting for review, 3 review failed, 4 disabled. */
        public static class TakeListBean {
            private int takeId;
            private String name;
            /**
             * Values outside 1 to 4 have no meaning listed here, so code that branches on status
             * needs a default case.
             */
            private int status;

            public int getTakeId() {
                return takeId;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
