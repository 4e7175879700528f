package com.draratra.driver95128.beans;

/**
 * Identity of the driver shown when binding a bank card: ID number, real name and the notice page.
 */
public class BindBankInfoBean {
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
         * A key missing from the answer leaves its field null.
         */
        private String idCard;
        private String realName;
        /**
         * This is the page the notice link opens. It is null when the answer has no notice.
         */
        private String noticeUrl;

        public String getIdCard() {
            return idCard;
        }

        public String getRealName() {
            return realName;
        }

        public String getNoticeUrl() {
            return noticeUrl;
        }
    }
}
