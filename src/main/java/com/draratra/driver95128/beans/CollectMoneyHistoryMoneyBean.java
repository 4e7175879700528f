package com.draratra.driver95128.beans;

/**
 * Collection totals (legacy payment), in fen: today, all time and the balance; bank is not 0 when
 * a bank card is bound.
 */
public class CollectMoneyHistoryMoneyBean {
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
         * Long fen, unlike the int amounts in the record beans: 123456 is 1234.56 yuan.
         */
        private long balance;
        private long todaySum;
        private long totalSum;
        /**
         * 0 when no card is bound, and also when the answer omits it.
         */
        private int bank;

        public long getBalance() {
            return balance;
        }

        public long getTodaySum() {
            return todaySum;
        }

        public long getTotalSum() {
            return totalSum;
        }

        public int getBank() {
            return bank;
        }
    }
}
