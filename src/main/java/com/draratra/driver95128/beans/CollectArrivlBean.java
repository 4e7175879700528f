package com.draratra.driver95128.beans;

import java.util.List;

/**
 * One page of the payouts of collected money to the driver's bank card, with the balance and the
 * rule note ("{...}" marks the part to highlight).
 */
public class CollectArrivlBean {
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
        /** Fen. */
        private int balance;
        /** Number of records over all pages. */
        private int count;
        private String note;
        private List<RecordBean> record;

        public int getBalance() {
            return balance;
        }

        public int getCount() {
            return count;
        }

        public String getNote() {
            return note;
        }

        public List<RecordBean> getRecord() {
            return record;
        }

        /** One payout: state 0 in progress, 1 done, 2 failed; amount in fen. */
        public static class RecordBean {
            private String bank;
            private String bankCardNumber;
            /**
             * Fen: 5000 is 50.00 yuan.
             */
            private int amount;
            private String remittanceTime;
            /**
             * 0 when absent, the same as in progress.
             */
            private int state;

            public String getBank() {
                return bank;
            }

            public String getBankCardNumber() {
                return bankCardNumber;
            }

            public int getAmount() {
                return amount;
            }

            public String getRemittanceTime() {
                return remittanceTime;
            }

            public int getState() {
                return state;
            }
        }
    }
}
