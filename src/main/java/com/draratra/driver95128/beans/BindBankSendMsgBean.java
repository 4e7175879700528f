package com.draratra.driver95128.beans;

/**
 * Answer of sending the SMS code for binding a bank card: the key the code belongs to and the
 * code's length.
 */
public class BindBankSendMsgBean {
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
         * The key of this send, which belongs with the code the driver types.
         */
        private String key;
        /**
         * This is the expected number of digits in the code. It is 0 when the answer omits it.
         */
        private int width;

        public String getKey() {
            return key;
        }

        public int getWidth() {
            return width;
        }
    }
}
