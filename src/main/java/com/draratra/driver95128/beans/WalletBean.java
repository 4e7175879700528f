/*
 * Holds the parsed wallet answer: ret and msg beside a nested record of three integer amounts,
 * each read through a getter.
 */
package com.draratra.driver95128.beans;

/** The wallet: income balance, red packets and the total, in fen. */
public class WalletBean {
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
        private int balance;
        private int red_pack;
        /**
         * Taken as sent; the class does not add balance and red_pack to get it.
         */
        private int total;

        public int getBalance() {
            return balance;
        }

        public int getRed_pack() {
            return red_pack;
        }

        public int getTotal() {
            return total;
        }
    }
}
