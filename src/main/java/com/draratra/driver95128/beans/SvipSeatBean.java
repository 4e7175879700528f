/*
 * Models the seat answer: ret and msg give the status, and DataBean holds max_num and one ListBean
 * for each used seat. ListBean is the only type here with setters: id, seat, amount, drive_mile,
 * drive_time and upPrice can be overwritten after a row is built, while state, is_pay, is_cash,
 * pay_uri and start_addr are only read. So one row's meter figures can be replaced without
 * rebuilding the row.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/**
 * The seats of an SVIP (shared metered) trip: how many there are and the meter of each used seat.
 */
public class SvipSeatBean {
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
         * Seat count, kept apart from list, which has rows only for used seats, so max_num and
         * list.size() can differ.
         */
        private int max_num;
        private List<ListBean> list;

        public int getMax_num() {
            return max_num;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One seat's meter; also the MQTT SVIP_UPDATE / DRIVER_SVIP_FINISH message posted on EventBus.
         */
        public static class ListBean {
            private int id;
            private int seat;
            private int state;
            /** Fare in fen. */
            private int amount;
            /** Metres. */
            private double drive_mile;
            /** Seconds. */
            private int drive_time;
            private int is_pay;
            private int is_cash;
            private String pay_uri;
            private String start_addr;
            /** Set locally: true when the meter is still running (SVIP_UPDATE), false when it ended. */
            private boolean upPrice;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSeat() {
                return seat;
            }

            public void setSeat(int seat) {
                this.seat = seat;
            }

            public int getState() {
                return state;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            /**
             * Metres as a double: 12345.6 shows as 12.35 km after dividing by 1000 and rounding to
             * two places.
             */
            public double getDrive_mile() {
                return drive_mile;
            }

            public void setDrive_mile(double drive_mile) {
                this.drive_mile = drive_mile;
            }

            /**
             * Seconds as an int: 3725 is 1 h 2 min 5 s (3725 / 3600 = 1, 3725 % 3600 / 60 = 2,
             * remainder 5).
             */
            public int getDrive_time() {
                return drive_time;
            }

            public void setDrive_time(int drive_time) {
                this.drive_time = drive_time;
            }

            public int getIs_pay() {
                return is_pay;
            }

            public int getIs_cash() {
                return is_cash;
            }

            public String getPay_uri() {
                return pay_uri;
            }

            public String getStart_addr() {
                return start_addr;
            }

            /**
             * False for any row never passed through setUpPrice, since a boolean field starts as
             * false.
             */
            public boolean getUpPrice() {
                return upPrice;
            }

            public void setUpPrice(boolean upPrice) {
                this.upPrice = upPrice;
            }
        }
    }
}
