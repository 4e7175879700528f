package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The fare breakdown of one order: the order (car, boarding and alighting times in seconds), the
 * charges (match_list, amounts in fen) and, for a cancelled order, the cancellation. Passed in an
 * Intent ("orderData"), so it and its nested beans are Serializable.
 */
public class OrderDetailsBean implements Serializable {
    /**
     * Every nested type must stay Serializable, or putting this in the Intent fails at run time.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private OrderBean order;
        private MatchList match_list;
        /**
         * Null when the answer has no cancellation, so test it before reading.
         */
        private CancelBean cancel;

        public OrderBean getOrder() {
            return order;
        }

        public MatchList getMatch_list() {
            return match_list;
        }

        public CancelBean getCancel() {
            return cancel;
        }

        public static class OrderBean implements Serializable {
            private String car_name;
            /**
             * Seconds; multiply by 1000 for a Date.
             */
            private long get_time;
            /**
             * Seconds, like get_time.
             */
            private long end_time;

            public String getCar_name() {
                return car_name;
            }

            public long getGet_time() {
                return get_time;
            }

            public long getEnd_time() {
                return end_time;
            }
        }

        /** The charges: fare (price), service fee (poundage), payment way and the single items. */
        public static class MatchList implements Serializable {
            private String payment;
            /**
             * Fen: 2680 is 26.80 yuan.
             */
            private int price;
            /**
             * Fen, like price.
             */
            private int poundage;
            private List<ListBean> list;

            public String getPayment() {
                return payment;
            }

            public int getPrice() {
                return price;
            }

            public int getPoundage() {
                return poundage;
            }

            public List<ListBean> getList() {
                return list;
            }

            /** One charge: its name (tip), amount and group (tag 1, 2 or 3). */
            public static class ListBean implements Serializable {
                private String tip;
                /**
                 * Fen, like price.
                 */
                private int amount;
                /**
                 * 0 when absent, which is none of the three groups.
                 */
                private int tag;

                public String getTip() {
                    return tip;
                }

                public int getAmount() {
                    return amount;
                }

                public int getTag() {
                    return tag;
                }
            }
        }

        /** operator: 1 passenger, 2 driver, 3 platform. */
        public static class CancelBean implements Serializable {
            /**
             * Seconds, like the order times.
             */
            private long cancel_time;
            /**
             * 0 when absent, which is none of 1 to 3.
             */
            private int operator;
            private String cancel_reason;

            public long getCancel_time() {
                return cancel_time;
            }

            public int getOperator() {
                return operator;
            }

            public String getCancel_reason() {
                return cancel_reason;
            }
        }
    }
}
