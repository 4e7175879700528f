/*
 * Holds the parsed answer of the driver's base info request: a ret code beside a nested record of
 * phone, real name, collection code url and a string-to-string meta map. Nothing in the class sets
 * the fields, so their values come only from whatever fills the parsed answer.
 */
package com.draratra.driver95128.beans;

import java.util.Map;

/**
 * The driver's base info (USER_CENTER): phone, real name, collection code url and extra meta
 * values.
 */
public class UserInfoBean {
    /**
     * The class never checks ret itself.
     */
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String phone;
        private String realName;
        private String payCodeUrlJuhe;
        /**
         * Stays null unless the answer carries it.
         */
        private Map<String, String> meta;

        public String getPhone() {
            return phone;
        }

        public String getRealName() {
            return realName;
        }

        public String getPayCodeUrlJuhe() {
            return payCodeUrlJuhe;
        }

        public Map<String, String> getMeta() {
            return meta;
        }
    }
}
