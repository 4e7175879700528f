/*
 * Holds a signed-in driver's session as a mutable tree of plain data objects. The outer bean keeps
 * phone, token, uid and login state, and points to a DriverStateBean that groups URL strings,
 * vehicle details, ordering data, settings and configuration in nested static classes. Apart from
 * getToken, which maps a null token to an empty string, every method only reads or writes one
 * field. Every shown class implements Serializable, so the whole tree can be written and read with
 * standard Java serialization as one object graph, provided each non-null referenced object,
 * including the OrderingBean, is itself serializable.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared here or in any nested class, so the JVM derives one from each
 * class's structure. Adding, removing or retyping a field changes that value, and previously
 * serialized instances then fail to deserialize with InvalidClassException.
 */
public class UserBean implements Serializable {

    /**
     * Unlike token, phone gets no null handling, so getPhone returns null when nothing was set.
     */
    private String phone;
    private String token;
    /**
     * uid and loginState are primitive ints, so an instance that was never filled reports 0 for
     * both rather than null. Callers cannot tell an unset value from an explicit 0.
     */
    private int uid;
    private int loginState;
    /**
     * This is null until setDriverStateBean is called, as is every nested reference in this tree.
     * Code that chains getDriverStateBean().getConfig() must check each step for null first.
     */
    private DriverStateBean driverStateBean;

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Never returns null: a token that is unset or was set to null comes back as an empty string,
     * so callers can append or compare it without a null check. The field itself still holds null,
     * and that null is what gets serialized.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    /**
     * Stores the argument as given, including null; only the getter normalizes it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    public DriverStateBean getDriverStateBean() {
        return driverStateBean;
    }

    public void setDriverStateBean(DriverStateBean driverStateBean) {
        this.driverStateBean = driverStateBean;
    }

    /**
     * Groups the per-driver state under five independent references. No setter validates or copies
     * its argument, so if a caller later mutates an object it passed in, that change shows through
     * this bean.
     */
    public static class DriverStateBean implements Serializable {


        private UrlsBean urls;
        /**
         * The field name and its type name are both cat_info. Java keeps types and fields in
         * separate namespaces, so in type position cat_info resolves to the nested class below and
         * the declaration compiles.
         */
        private cat_info cat_info;
        private OrderingBean ordering;
        private SettingBean setting;
        private ConfigBean config;

        public UrlsBean getUrls() {
            return urls;
        }

        public void setUrls(UrlsBean urls) {
            this.urls = urls;
        }

        /**
         * Unlike the other accessors in the nested classes, this pair uses camelCase
         * (getCatInfo/setCatInfo) over a snake_case field. Reflection-based bean introspection
         * therefore sees the property as catInfo, not cat_info.
         */
        public cat_info getCatInfo() {
            return cat_info;
        }

        public void setCatInfo(cat_info catInfo) {
            this.cat_info = catInfo;
        }

        public OrderingBean getOrdering() {
            return ordering;
        }

        public void setOrdering(OrderingBean ordering) {
            this.ordering = ordering;
        }

        public SettingBean getSetting() {
            return setting;
        }

        public void setSetting(SettingBean setting) {
            this.setting = setting;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        /**
         * Holds twelve string fields with no defaults: each stays null until its setter runs, and
         * each getter returns the stored value unchanged. A missing entry therefore reaches
         * callers as null rather than as an empty string, unlike UserBean.getToken.
         */
        public static class UrlsBean implements Serializable {

            private String backgrounder;
            private String running_lock;
            private String disciple;
            private String glory_local;
            private String recommend_rule;
            private String cancel_rule;
            private String complaint;
            private String contact_us;
            private String feedback;
            private String pricing_rule;
            private String svip_pricing_rule;
            private String tutorial;

            public String getBackgrounder() {
                return backgrounder;
            }

            public void setBackgrounder(String backgrounder) {
                this.backgrounder = backgrounder;
            }

            public String getRunning_lock() {
                return running_lock;
            }

            public void setRunning_lock(String running_lock) {
                this.running_lock = running_lock;
            }

            public String getDisciple() {
                return disciple;
            }

            public void setDisciple(String disciple) {
                this.disciple = disciple;
            }

            public String getGlory_local() {
                return glory_local;
            }

            public void setGlory_local(String glory_local) {
                this.glory_local = glory_local;
            }

            public String getRecommend_rule() {
                return recommend_rule;
            }

            public void setRecommend_rule(String recommend_rule) {
                this.recommend_rule = recommend_rule;
            }

            public String getCancel_rule() {
                return cancel_rule;
            }

            public void setCancel_rule(String cancel_rule) {
                this.cancel_rule = cancel_rule;
            }

            public String getComplaint() {
                return complaint;
            }

            public void setComplaint(String complaint) {
                this.complaint = complaint;
            }

            public String getContact_us() {
                return contact_us;
            }

            public void setContact_us(String contact_us) {
                this.contact_us = contact_us;
            }

            public String getFeedback() {
                return feedback;
            }

            public void setFeedback(String feedback) {
                this.feedback = feedback;
            }

            public String getPricing_rule() {
                return pricing_rule;
            }

            public void setPricing_rule(String pricing_rule) {
                this.pricing_rule = pricing_rule;
            }

            public String getSvip_pricing_rule() {
                return svip_pricing_rule;
            }

            public void setSvip_pricing_rule(String svip_pricing_rule) {
                this.svip_pricing_rule = svip_pricing_rule;
            }

            public String getTutorial() {
                return tutorial;
            }

            public void setTutorial(String tutorial) {
                this.tutorial = tutorial;
            }
        }

        /**
         * The class name starts with a lowercase letter and is referenced by that exact name from
         * the cat_info field and the getCatInfo/setCatInfo pair above. Renaming it means updating
         * those places, and Java serialization also writes the class name into the stream, so
         * renaming breaks data that was already stored.
         */
        public static class cat_info implements Serializable {


            /**
             * All four vehicle strings start null and are set independently of one another.
             */
            private String vehicle_no;
            private String color;
            private String brand;
            private String vehicle_type;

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
        }

        /**
         * Mixes String, String[], boxed Integer and primitive int fields, and the type decides the
         * unset value. That value is null for String, String[] and Integer and 0 for each int.
         * is_wifi is the only field given an explicit initial value.
         */
        public static class ConfigBean implements Serializable {

            /**
             * Values such as max_range, svip_max_num and mqtt_port are held as strings, so any
             * numeric use needs parsing. Integer.parseInt throws NumberFormatException on null or
             * non-numeric text.
             */
            private String max_range;
            private String collect_local;
            private String svip_max_num;
            private String work_check;
            private String work_off;
            private String take_types;
            private String dired_mode;
            private String tid;
            /**
             * The four mqtt_ strings are stored independently, none has a default, and no method
             * here combines or checks them, so any of them may be null when read.
             */
            private String mqtt_port;
            private String mqtt_path;
            private String mqtt_user;
            private String mqtt_pass;
            private String lieying_sid;
            private String lieying_key;
            private String cycle_reporting;
            private String cycle_collect;
            private String overtime;
            private String send_topic;
            /**
             * Held as an array, unlike send_topic, which is a single string.
             */
            private String[] mqtt_topic;
            /**
             * Defaults to "0", so getIs_wifi returns a string rather than null on a bean where it
             * was never set. A later setIs_wifi(null) replaces that default with null.
             */
            private String is_wifi = "0";
            private String input_price;
            private String withdraw_wx;
            private String withdraw_unionpay;
            private String withdraw_alipay;
            private String max_receipt_range;
            /**
             * A boxed Integer, unlike the int fields below, so it can be null when never set.
             * Assigning getSay_system_msg() to an int auto-unboxes it and throws
             * NullPointerException in that case.
             */
            private Integer say_system_msg;
            /**
             * ranges, preference, yy_time_on, yy_time_off, pattern, candela and voice also exist
             * as separate fields in SettingBean. Setting one copy never updates the other, so code
             * must read from whichever bean it means.
             */
            private int ranges;
            private int preference;
            private int yy_time_on;
            private int yy_time_off;
            private int pattern;
            private int candela;
            private int voice;

            public String getWithdraw_wx() {
                return withdraw_wx;
            }

            public void setWithdraw_wx(String withdraw_wx) {
                this.withdraw_wx = withdraw_wx;
            }

            public String getWithdraw_alipay() {
                return withdraw_alipay;
            }

            public void setWithdraw_alipay(String withdraw_alipay) {
                this.withdraw_alipay = withdraw_alipay;
            }

            public String getWithdraw_unionpay() {
                return withdraw_unionpay;
            }

            public void setWithdraw_unionpay(String withdraw_unionpay) {
                this.withdraw_unionpay = withdraw_unionpay;
            }

            public String getInput_price() {
                return input_price;
            }

            public void setInput_price(String input_price) {
                this.input_price = input_price;
            }

            public String getSend_topic() {
                return send_topic;
            }

            public void setSend_topic(String send_topic) {
                this.send_topic = send_topic;
            }

            public String getIs_wifi() {
                return is_wifi;
            }

            public void setIs_wifi(String is_wifi) {
                this.is_wifi = is_wifi;
            }

            public String getCollect_local() {
                return collect_local;
            }

            public void setCollect_local(String collect_local) {
                this.collect_local = collect_local;
            }

            public String getCycle_collect() {
                return cycle_collect;
            }

            public void setCycle_collect(String cycle_collect) {
                this.cycle_collect = cycle_collect;
            }

            public String getCycle_reporting() {
                return cycle_reporting;
            }

            public void setCycle_reporting(String cycle_reporting) {
                this.cycle_reporting = cycle_reporting;
            }

            public String getDired_mode() {
                return dired_mode;
            }

            public void setDired_mode(String dired_mode) {
                this.dired_mode = dired_mode;
            }

            public String getLieying_key() {
                return lieying_key;
            }

            public void setLieying_key(String lieying_key) {
                this.lieying_key = lieying_key;
            }

            public String getLieying_sid() {
                return lieying_sid;
            }

            public void setLieying_sid(String lieying_sid) {
                this.lieying_sid = lieying_sid;
            }

            public String getMax_range() {
                return max_range;
            }

            public void setMax_range(String max_range) {
                this.max_range = max_range;
            }

            public String getMax_receipt_range() {
                return max_receipt_range;
            }

            public void setMax_receipt_range(String max_receipt_range) {
                this.max_receipt_range = max_receipt_range;
            }

            public String getOvertime() {
                return overtime;
            }

            public void setOvertime(String overtime) {
                this.overtime = overtime;
            }

            public String getSvip_max_num() {
                return svip_max_num;
            }

            public void setSvip_max_num(String svip_max_num) {
                this.svip_max_num = svip_max_num;
            }

            public String getWork_check() {
                return work_check;
            }

            public void setWork_check(String work_check) {
                this.work_check = work_check;
            }

            public String getWork_off() {
                return work_off;
            }

            public void setWork_off(String work_off) {
                this.work_off = work_off;
            }

            public String getMqtt_user() {
                return mqtt_user;
            }

            public void setMqtt_user(String mqtt_user) {
                this.mqtt_user = mqtt_user;
            }

            public String getMqtt_pass() {
                return mqtt_pass;
            }

            public void setMqtt_pass(String mqtt_pass) {
                this.mqtt_pass = mqtt_pass;
            }

            public String getMqtt_path() {
                return mqtt_path;
            }

            public void setMqtt_path(String mqtt_path) {
                this.mqtt_path = mqtt_path;
            }

            public String getMqtt_port() {
                return mqtt_port;
            }

            public void setMqtt_port(String mqtt_port) {
                this.mqtt_port = mqtt_port;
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

            public String getTake_types() {
                return take_types;
            }

            public void setTake_types(String take_types) {
                this.take_types = take_types;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            /**
             * Returns the stored array object itself, not a copy. Writing to an element of the
             * result alters this bean, and a field that was never set yields null.
             */
            public String[] getMqtt_topic() {
                return mqtt_topic;
            }

            /**
             * Keeps the caller's array by reference, so changes the caller later makes to that
             * array show through getMqtt_topic.
             */
            public void setMqtt_topic(String[] mqtt_topic) {
                this.mqtt_topic = mqtt_topic;
            }

            public Integer getSay_system_msg() {
                return say_system_msg;
            }

            public void setSay_system_msg(Integer say_system_msg) {
                this.say_system_msg = say_system_msg;
            }
        }

        /**
         * Mostly primitive ints, so every numeric field reads 0 until set. A 0 from getCity or
         * getDriver_id therefore cannot be told apart from a value that was never assigned.
         */
        public static class SettingBean implements Serializable {


            private int yy_time_on;
            private int yy_time_off;
            private int ranges;
            private int preference;
            private int duration;
            private int candela;
            private int pattern;
            private int voice;
            /**
             * trace_id and tid are plain strings that start as null.
             */
            private String trace_id;
            private String tid;
            /**
             * preference_str and yy_time_str sit beside the int fields preference and
             * yy_time_on/yy_time_off, but nothing here derives one from the other. Each setter
             * changes only its own field, so a string and its matching int can disagree.
             * take_types_str has no int counterpart here, while ConfigBean keeps take_types as a
             * String.
             */
            private String preference_str;
            private String yy_time_str;
            private String take_types_str;
            private int city;
            private int work_on;
            private int work_st;
            private int worktime;
            private int driver_id;
            private int service_time;
            /**
             * has_svip and has_ballast are ints, not booleans, so any int value, negatives
             * included, can be stored in them.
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

            /**
             * Like every setter in this file, this one stores the value without range checks or
             * side effects.
             */
            public void setHas_ballast(int has_ballast) {
                this.has_ballast = has_ballast;
            }
        }
    }
}
