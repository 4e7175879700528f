package com.draratra.driver95128.beans;

/** The driver's service types with their review status. */
public class DriverServiceTypeBean {
    public static class DataBean {
        /** One service type; status 1 enabled, 2 waiting for review, 3 review failed, 4 disabled. */
        public static class TakeListBean {
            private String name;
            private int status;

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
