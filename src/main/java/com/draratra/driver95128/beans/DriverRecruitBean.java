package com.draratra.driver95128.beans;

import java.util.List;

/**
 * The driver recruitment menu: the service types a driver can register for, and the rule page.
 */
public class DriverRecruitBean {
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
        private String rule;
        /**
         * Null when absent; guard before building the menu.
         */
        private List<OrderMenusBean> orderMenus;

        public String getRule() {
            return rule;
        }

        public List<OrderMenusBean> getOrderMenus() {
            return orderMenus;
        }

        /**
         * One service type: its menu id and how to register ("wxmini" or none: the WeChat mini
         * program; anything else: the registration form).
         */
        public static class OrderMenusBean {
            private int id;
            private String name;
            /**
             * Compare with "wxmini" by content, not ==; null also means the mini program, so test
             * for null first.
             */
            private String regtype;

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }

            public String getRegtype() {
                return regtype;
            }
        }
    }
}
