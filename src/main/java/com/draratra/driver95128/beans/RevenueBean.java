/*
 * Holds one response as a status code, message, timestamp and signature plus a nested payload of
 * eleven numeric fields, seven ints and four doubles. Accessors only store and return values, so
 * unset numbers read 0 or 0.0 and data reads null until setData.
 */
package com.draratra.driver95128.beans;

public class RevenueBean {

    private int ret;
    private String msg;
    private int timestamp;
    private String sign;
    /**
     * Null until set, so getData().getToday_income() throws NullPointerException on a bean whose
     * data was never filled.
     */
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The income and count fields are ints and hold whole units only; a figure such as 12.5
         * cannot be stored without rounding or scaling it first.
         */
        private int today_income;
        private int yesterday_income;
        private int today_rob_num;
        private int yesterday_rob_num;
        private int rob_sort;
        private int month_count;
        private int last_month_count;
        /**
         * Unlike the fields above, these four are doubles and keep fractions such as 4.5;
         * comparing them with == can fail after arithmetic.
         */
        private double month_score;
        private double last_month_score;
        private double month_deal;
        private double last_month_deal;

        public int getToday_income() {
            return today_income;
        }

        public void setToday_income(int today_income) {
            this.today_income = today_income;
        }

        public int getYesterday_income() {
            return yesterday_income;
        }

        public void setYesterday_income(int yesterday_income) {
            this.yesterday_income = yesterday_income;
        }

        public int getToday_rob_num() {
            return today_rob_num;
        }

        public void setToday_rob_num(int today_rob_num) {
            this.today_rob_num = today_rob_num;
        }

        public int getYesterday_rob_num() {
            return yesterday_rob_num;
        }

        public void setYesterday_rob_num(int yesterday_rob_num) {
            this.yesterday_rob_num = yesterday_rob_num;
        }

        public int getRob_sort() {
            return rob_sort;
        }

        public void setRob_sort(int rob_sort) {
            this.rob_sort = rob_sort;
        }

        public int getMonth_count() {
            return month_count;
        }

        public void setMonth_count(int month_count) {
            this.month_count = month_count;
        }

        public int getLast_month_count() {
            return last_month_count;
        }

        public void setLast_month_count(int last_month_count) {
            this.last_month_count = last_month_count;
        }

        public double getMonth_score() {
            return month_score;
        }

        public void setMonth_score(double month_score) {
            this.month_score = month_score;
        }

        public double getLast_month_score() {
            return last_month_score;
        }

        public void setLast_month_score(double last_month_score) {
            this.last_month_score = last_month_score;
        }

        public double getMonth_deal() {
            return month_deal;
        }

        public void setMonth_deal(double month_deal) {
            this.month_deal = month_deal;
        }

        public double getLast_month_deal() {
            return last_month_deal;
        }

        public void setLast_month_deal(double last_month_deal) {
            this.last_month_deal = last_month_deal;
        }
    }
}
