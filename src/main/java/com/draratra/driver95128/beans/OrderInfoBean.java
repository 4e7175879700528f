/*
 * Models one paged list of orders: ret gives the status, and DataBean holds has_next, total and a
 * list of ListBean rows, each one order with its state, places, times, price and distance. Callers
 * read it top down through getters only, since nothing in these classes assigns a field.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** One page of the driver's orders (all, or the unfinished ones with their total count). */
public class OrderInfoBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 1: there is another page. */
        private int has_next;
        /**
         * Count over all pages, while list holds only the current page, so total can exceed
         * list.size().
         */
        private int total;
        private List<ListBean> list;

        public int getHas_next() {
            return has_next;
        }

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One order. Times in seconds, price in fen, drive_mile in metres; state 4, 5 and 6 mean the
         * trip is running; has_reserve 1 marks a booked order.
         */
        public static class ListBean {
            private long id;
            private int state;
            private String state_str;
            private String car_name;
            private String publish_name;
            private String dep_name;
            private String destination;
            /**
             * Seconds, as is order_time: multiply by 1000 before handing either to java.util.Date,
             * so 1 becomes 1000 ms.
             */
            private long pick_time;
            private long order_time;
            private int has_reserve;
            /**
             * Fen as an int: 1850 is 18.50 yuan after dividing by 100.
             */
            private int price;
            /**
             * A double in metres: 2350.0 is 2.35 km after dividing by 1000.
             */
            private double drive_mile;

            public long getId() {
                return id;
            }

            public int getState() {
                return state;
            }

            public String getState_str() {
                return state_str;
            }

            public String getCar_name() {
                return car_name;
            }

            public String getPublish_name() {
                return publish_name;
            }

            public String getDep_name() {
                return dep_name;
            }

            public String getDestination() {
                return destination;
            }

            public long getPick_time() {
                return pick_time;
            }

            public long getOrder_time() {
                return order_time;
            }

            public int getHas_reserve() {
                return has_reserve;
            }

            public int getPrice() {
                return price;
            }

            public double getDrive_mile() {
                return drive_mile;
            }
        }
    }
}
