/*
 * Holds one parsed push message for the driver: a msg_type string, an int timestamp, and five
 * payload slots (an OrderingBean plus four nested payload types), each null until set. Nothing in
 * this class ties msg_type to which slot is filled, so a reader has to check the slot it needs for
 * null. GrabSheetFaile, OrderPrice and OrderCancel are non-static inner classes, so building one
 * with new needs an enclosing instance (outer.new OrderPrice()). WorkDuration is static and can be
 * built on its own. Every member is a plain accessor with no validation, and setters keep the
 * caller's reference.
 */
package com.draratra.driver95128.beans;

public class MqttOrderBean {
    /**
     * Same OrderingBean type used for stored orders; the setter keeps the passed reference, so
     * later changes made through either reference show up in both.
     */
    private OrderingBean receiptOrderBean;
    /**
     * Declared as int in the field, getter and setter, so values are limited to 2147483647 and
     * widening it means changing all three together.
     */
    private int timestamp;
    /**
     * Kept exactly as received: no constant set or check is applied here, and it is null on a bean
     * built with the default constructor.
     */
    private String msg_type;
    private GrabSheetFaile grabSheetFaile;
    private OrderPrice orderPrice;
    private OrderCancel orderCancel;
    private WorkDuration workDuration;

    public OrderingBean getReceiptOrderBean() {
        return receiptOrderBean;
    }

    public void setReceiptOrderBean(OrderingBean receiptOrderBean) {
        this.receiptOrderBean = receiptOrderBean;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public GrabSheetFaile getGrabSheetFaile() {
        return grabSheetFaile;
    }

    public void setGrabSheetFaile(GrabSheetFaile grabSheetFaile) {
        this.grabSheetFaile = grabSheetFaile;
    }

    public OrderPrice getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(OrderPrice orderPrice) {
        this.orderPrice = orderPrice;
    }

    public OrderCancel getOrderCancel() {
        return orderCancel;
    }

    public void setOrderCancel(OrderCancel orderCancel) {
        this.orderCancel = orderCancel;
    }

    public WorkDuration getWorkDuration() {
        return workDuration;
    }

    public void setWorkDuration(WorkDuration workDuration) {
        this.workDuration = workDuration;
    }

    //抢单失败
    public class GrabSheetFaile {
        /**
         * Carries only the order id. It is a long here as in OrderPrice and OrderCancel, while ids
         * in WorkDuration are int.
         */
        private long order_id;

        public long getOrder_id() {
            return order_id;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }
    }

    //订单定价
    public class OrderPrice {
        /**
         * Every price, fare, mileage and time field is a plain int with no unit conversion,
         * rounding or cross-check here. price and fact_price are stored independently, so nothing
         * keeps them consistent with each other or with the fare parts.
         */
        private long order_id;
        private int drive_mile;
        private int drive_time;
        private int price;
        private int fact_price;
        private int benfit_id;

        public long getOrder_id() {
            return order_id;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }

        public int getDrive_mile() {
            return drive_mile;
        }

        public void setDrive_mile(int drive_mile) {
            this.drive_mile = drive_mile;
        }

        public int getDrive_time() {
            return drive_time;
        }

        public void setDrive_time(int drive_time) {
            this.drive_time = drive_time;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getFact_price() {
            return fact_price;
        }

        public void setFact_price(int fact_price) {
            this.fact_price = fact_price;
        }

        public int getBenfit_id() {
            return benfit_id;
        }

        public void setBenfit_id(int benfit_id) {
            this.benfit_id = benfit_id;
        }

        /**
         * start_fare, start_mile, mile_fare and time_fare are declared apart from the other
         * fields, but field position does not matter in Java; they belong to the same object and
         * are accessed like the rest.
         */
        private int start_fare;

        public int getStart_fare() {
            return start_fare;
        }

        public void setStart_fare(int start_fare) {
            this.start_fare = start_fare;
        }

        public int getStart_mile() {
            return start_mile;
        }

        public void setStart_mile(int start_mile) {
            this.start_mile = start_mile;
        }

        public int getMile_fare() {
            return mile_fare;
        }

        public void setMile_fare(int mile_fare) {
            this.mile_fare = mile_fare;
        }

        public int getTime_fare() {
            return time_fare;
        }

        public void setTime_fare(int time_fare) {
            this.time_fare = time_fare;
        }

        private int start_mile;
        private int mile_fare;
        private int time_fare;
    }

    //订单取消
    public class OrderCancel {
        /**
         * order_time and cancel_time are separate ints with no ordering enforced, so a cancel_time
         * earlier than order_time is stored as is. operator and cancel_type are raw codes with no
         * mapping in this class.
         */
        private long order_id;
        private int order_time;
        private int cancel_time;
        private int operator;
        private int cancel_type;
        private String cancel_reason;

        public long getOrder_id() {
            return order_id;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }

        public int getOrder_time() {
            return order_time;
        }

        public void setOrder_time(int order_time) {
            this.order_time = order_time;
        }

        public int getCancel_time() {
            return cancel_time;
        }

        public void setCancel_time(int cancel_time) {
            this.cancel_time = cancel_time;
        }

        public int getOperator() {
            return operator;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        public int getCancel_type() {
            return cancel_type;
        }

        public void setCancel_type(int cancel_type) {
            this.cancel_type = cancel_type;
        }

        public String getCancel_reason() {
            return cancel_reason;
        }

        public void setCancel_reason(String cancel_reason) {
            this.cancel_reason = cancel_reason;
        }
    }

    /**
     * 接单模式推送
     */
    public static class WorkDuration {
        /**
         * Each value is its own field, so setting preference never updates preference_str and the
         * reverse is also true; the same holds for every other numeric and string field here.
         */
        private int driver_id;
        private int city;
        private int work_on;
        private int work_st;
        private int worktime;
        private int ranges;
        private int preference;
        private int yy_time_on;
        private int yy_time_off;
        /**
         * duration, worktime and service_time are three independent ints, and none is computed
         * from another.
         */
        private int duration;
        /**
         * trace_id and tid stay null until set.
         */
        private String trace_id;
        private String tid;
        private String yy_time_str;
        private String preference_str;
        private String take_types_str;
        private int service_time;

        public int getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(int driver_id) {
            this.driver_id = driver_id;
        }

        public int getCity() {
            return city;
        }

        public void setCity(int city) {
            this.city = city;
        }

        public int getWork_on() {
            return work_on;
        }

        public void setWork_on(int work_on) {
            this.work_on = work_on;
        }

        public int getWork_st() {
            return work_st;
        }

        public void setWork_st(int work_st) {
            this.work_st = work_st;
        }

        public int getWorktime() {
            return worktime;
        }

        public void setWorktime(int worktime) {
            this.worktime = worktime;
        }

        public int getRanges() {
            return ranges;
        }

        public void setRanges(int ranges) {
            this.ranges = ranges;
        }

        public int getPreference() {
            return preference;
        }

        public void setPreference(int preference) {
            this.preference = preference;
        }

        public int getYy_time_on() {
            return yy_time_on;
        }

        public void setYy_time_on(int yy_time_on) {
            this.yy_time_on = yy_time_on;
        }

        public int getYy_time_off() {
            return yy_time_off;
        }

        public void setYy_time_off(int yy_time_off) {
            this.yy_time_off = yy_time_off;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getTrace_id() {
            return trace_id;
        }

        public void setTrace_id(String trace_id) {
            this.trace_id = trace_id;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getYy_time_str() {
            return yy_time_str;
        }

        public void setYy_time_str(String yy_time_str) {
            this.yy_time_str = yy_time_str;
        }

        public String getPreference_str() {
            return preference_str;
        }

        public void setPreference_str(String preference_str) {
            this.preference_str = preference_str;
        }

        public String getTake_types_str() {
            return take_types_str;
        }

        public void setTake_types_str(String take_types_str) {
            this.take_types_str = take_types_str;
        }

        public int getService_time() {
            return service_time;
        }

        public void setService_time(int service_time) {
            this.service_time = service_time;
        }
    }
}
