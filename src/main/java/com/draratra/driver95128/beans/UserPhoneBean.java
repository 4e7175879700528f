package com.draratra.driver95128.beans;

/**
 * The passenger's number for a call: is_privacy 1 call phone (the privacy number), 2 call
 * real_phone, 3 let the driver choose.
 */
public class UserPhoneBean {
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
        private int is_privacy;
        private String phone;
        /**
         * The real number, dialled for is_privacy 2 and offered as a choice for 3.
         */
        private String real_phone;

        public int getIs_privacy() {
            return is_privacy;
        }

        public String getPhone() {
            return phone;
        }

        public String getReal_phone() {
            return real_phone;
        }
    }
}
