/*
 * Holds a ret code, a msg, an int timestamp and a sign string around a nested DataBean, each
 * accessed through a getter and setter that only read or assign. The class does no checking of its
 * own: ret, sign and data are stored exactly as given, and data stays null until setData is
 * called.
 */
package com.draratra.driver95128.beans;

public class HasPassengerBean {

    /**
     * Primitive ints here and in DataBean read as 0 when never set, so an absent value cannot be
     * told apart from zero.
     */
    private int ret;
    private String msg;
    /**
     * timestamp is an int, so it only holds values up to 2147483647.
     */
    private int timestamp;
    private String sign;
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
     * Static nested type, so it can be created without an outer HasPassengerBean; it groups
     * twenty-one fields, sixteen ints and five Strings.
     */
    public static class DataBean {

        private int driver_id;
        private int city;
        private int work_on;
        private int work_st;
        private int worktime;
        private int ranges;
        private int preference;
        /**
         * yy_time_on and yy_time_off are plain ints and yy_time_str is a separate String;
         * assigning one never changes the others, so the string matches the ints only if callers
         * keep them aligned.
         */
        private int yy_time_on;
        private int yy_time_off;
        /**
         * duration is an int whose unit this class does not define; it is stored and returned
         * unchanged.
         */
        private int duration;
        private String trace_id;
        private String tid;
        private int pattern;
        private int candela;
        private int voice;
        private String yy_time_str;
        /**
         * preference_str is likewise held apart from the int preference, and take_types_str has no
         * int counterpart in this class.
         */
        private String preference_str;
        private String take_types_str;
        private int service_time;
        /**
         * has_svip and has_ballast are ints rather than booleans, so any value, not only 0 or 1,
         * can be stored and returned.
         */
        private int has_svip;
        private int has_ballast;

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

        /**
         * getWorktime has no underscore, matching its field worktime, unlike neighbors such as
         * getWork_on.
         */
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

        public int getPattern() {
            return pattern;
        }

        public void setPattern(int pattern) {
            this.pattern = pattern;
        }

        public int getCandela() {
            return candela;
        }

        public void setCandela(int candela) {
            this.candela = candela;
        }

        public int getVoice() {
            return voice;
        }

        public void setVoice(int voice) {
            this.voice = voice;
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

        public int getHas_svip() {
            return has_svip;
        }

        public void setHas_svip(int has_svip) {
            this.has_svip = has_svip;
        }

        public int getHas_ballast() {
            return has_ballast;
        }

        public void setHas_ballast(int has_ballast) {
            this.has_ballast = has_ballast;
        }
    }
}
