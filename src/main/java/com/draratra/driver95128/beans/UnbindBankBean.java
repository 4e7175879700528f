package com.draratra.driver95128.beans;

/** Answer of unbinding a withdrawal account; data.result is the text shown to the driver. */
public class UnbindBankBean {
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
         * Text for the driver; read it only when data is not null.
         */
        private String result;

        public String getResult() {
            return result;
        }
    }
}
