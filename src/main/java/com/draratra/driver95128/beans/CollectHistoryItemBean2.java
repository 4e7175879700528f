/*
 * Carries one page of unified-payment collection records: a ret code and msg beside data, which
 * holds the PayOrder records and a hasNext flag.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** One page of the collected-money records (unified payment). */
public class CollectHistoryItemBean2 {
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
         * False means this is the final page and no further page needs to be requested.
         */
        private boolean hasNext;
        private List<PayOrder> records;

        public boolean isHasNext() {
            return hasNext;
        }

        public List<PayOrder> getRecords() {
            return records;
        }
    }
}
