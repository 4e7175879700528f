/*
 * Holds the collection totals for unified payment: a ret code and msg beside data, which has
 * today's amount and payment count and the all-time amount.
 */
package com.draratra.driver95128.beans;

/**
 * Collection totals (unified payment): today's amount and count, and the total amount (fen).
 */
public class CollectMoneyHistoryMoneyBean2 {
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
        private long todayAmount;
        /**
         * A number of payments, not an amount of money.
         */
        private int todayCount;
        /**
         * In fen, held as a long; 123456 reads as 1234.56 yuan.
         */
        private long totalAmount;

        public long getTodayAmount() {
            return todayAmount;
        }

        public int getTodayCount() {
            return todayCount;
        }

        public long getTotalAmount() {
            return totalAmount;
        }
    }
}
