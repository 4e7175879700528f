/*
 * Holds one response as a status code, message, timestamp and signature plus a nested payload of
 * 18 int and String fields. Accessors only store and return values, so ints read 0 and Strings and
 * data read null until set. Neither class implements Serializable.
 */
package com.draratra.driver95128.beans;

public class UpPointBean {

    private int ret;
    private String msg;
    private int timestamp;
    private String sign;
    /**
     * Null until setData, so check getData() before reading any payload field.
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

    /**
     * Compared with SaveReceiptBean's payload, this one adds de_code, vehicle_no, color, brand,
     * vehicle_type and position_time, and drops preference, yy_time_on, yy_time_off, pattern,
     * candela, voice, service_time, has_svip and has_ballast.
     */
    public static class DataBean {

        private int driver_id;
        private int city;
        /**
         * Kept as Strings, so text such as "007" keeps its leading zeros, which parsing to a
         * number would lose.
         */
        private String de_code;
        private String vehicle_no;
        private String color;
        private String brand;
        private String vehicle_type;
        /**
         * A 32-bit int like timestamp, so it cannot exceed 2147483647.
         */
        private int position_time;
        private int work_on;
        private int work_st;
        private int worktime;
        /**
         * An int here, as in SaveReceiptBean, but a String in StartOrStopWorkBean, so moving it
         * between them needs converting.
         */
        private int ranges;
        private int duration;
        private String trace_id;
        private String tid;
        /**
         * These three Strings read null until set and have no int counterparts in this payload,
         * unlike the yy_time_on, yy_time_off and preference ints of the other two work payloads.
         */
        private String yy_time_str;
        private String preference_str;
        private String take_types_str;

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

        public String getDe_code() {
            return de_code;
        }

        public void setDe_code(String de_code) {
            this.de_code = de_code;
        }

        public String getVehicle_no() {
            return vehicle_no;
        }

        public void setVehicle_no(String vehicle_no) {
            this.vehicle_no = vehicle_no;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getVehicle_type() {
            return vehicle_type;
        }

        public void setVehicle_type(String vehicle_type) {
            this.vehicle_type = vehicle_type;
        }

        public int getPosition_time() {
            return position_time;
        }

        public void setPosition_time(int position_time) {
            this.position_time = position_time;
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
    }
}
