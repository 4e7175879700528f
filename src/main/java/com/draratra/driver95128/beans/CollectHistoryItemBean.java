package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One page of the collected-money records (legacy payment), for the day, week and month lists.
 */
public class CollectHistoryItemBean {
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
        /** Number of records over all pages. */
        private int count;
        private List<DayListBean> dayList;

        public int getCount() {
            return count;
        }

        public List<DayListBean> getDayList() {
            return dayList;
        }

        /** One payment received; passed to the bill details screen in an Intent. Amounts in fen. */
        public static class DayListBean implements Serializable {
            /**
             * Fen: 1999 is 19.99 yuan.
             */
            private int amount;
            private int status;
            /** "yyyy-MM-dd HH:mm:ss". */
            private String payTime;
            /** Seconds, as text. */
            private String paySuccessTime;
            private String channelName;
            private String payOrderId;
            private String description;
            private int dayCount;
            /**
             * Fen, like amount; dayCount and monthCount are counts, not money.
             */
            private int dayTotal;
            private int monthCount;
            /**
             * Fen, like amount.
             */
            private int monthTotal;
            /** The payout of this payment: createAt (ms), arriverTime, bank, bankCardNumber. */
            private Map<String, String> withdraw;

            public int getAmount() {
                return amount;
            }

            public int getStatus() {
                return status;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getPaySuccessTime() {
                return paySuccessTime;
            }

            public String getChannelName() {
                return channelName;
            }

            public String getPayOrderId() {
                return payOrderId;
            }

            public String getDescription() {
                return description;
            }

            public int getDayCount() {
                return dayCount;
            }

            public int getDayTotal() {
                return dayTotal;
            }

            public int getMonthCount() {
                return monthCount;
            }

            public int getMonthTotal() {
                return monthTotal;
            }

            public Map<String, String> getWithdraw() {
                return withdraw;
            }
        }
    }
}
