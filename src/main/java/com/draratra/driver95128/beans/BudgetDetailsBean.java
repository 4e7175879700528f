/*
 * Carries one page of wallet records: a ret code and msg beside data, which holds the record list
 * and has_next, the flag that tells whether more pages follow. Fields are only read through
 * getters; the class has no setters.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** One page of the wallet's income and expense records. */
public class BudgetDetailsBean {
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
        /** 0: this is the last page. */
        private int has_next;
        private List<ListBean> list;

        public int getHas_next() {
            return has_next;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** One record: amount in fen, change_type 1 for an outflow, time in seconds. */
        public static class ListBean {
            private String status_text;
            private String out_id;
            /**
             * Because this is in seconds, it must be multiplied by 1000 wherever milliseconds are
             * expected; for example, 60 becomes 60000.
             */
            private long insert_time;
            private int change_type;
            /**
             * In fen, so 1250 reads as 12.50 yuan; whether it is an outflow is given by
             * change_type, not by this number.
             */
            private int amount;
            private String payment_text;

            public String getStatus_text() {
                return status_text;
            }

            public String getOut_id() {
                return out_id;
            }

            public long getInsert_time() {
                return insert_time;
            }

            public int getChange_type() {
                return change_type;
            }

            public int getAmount() {
                return amount;
            }

            public String getPayment_text() {
                return payment_text;
            }
        }
    }
}
