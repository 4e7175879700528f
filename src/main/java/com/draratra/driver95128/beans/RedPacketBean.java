/*
 * Holds one response as plain mutable fields: a status code, message, timestamp and signature
 * wrapped around a nested data payload. The payload nests a receive record, an info record with
 * its own coordinate pair, and a list of entries. Every accessor only reads or writes its field
 * and checks nothing. Int and double fields read 0 and object fields read null until set, so
 * callers walking down from getData() must test each level for null.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class RedPacketBean {

    /**
     * Plain int with no range check; it reads 0 until setRet is called, so an unset bean cannot be
     * told apart from one set to 0.
     */
    private int ret;
    private String msg;
    /**
     * Stored as a 32-bit int, so the largest value it can hold is 2147483647; anything wider must
     * be narrowed before setTimestamp.
     */
    private int timestamp;
    private String sign;
    /**
     * Null until setData is called; getData returns that same object, so changes made through it
     * show up in this bean.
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
     * Static nested class, so it can be built on its own with new RedPacketBean.DataBean() and
     * attached through setData.
     */
    public static class DataBean {

        /**
         * An int rather than a boolean: setIs_receive keeps any value given, and an unset bean
         * reads 0.
         */
        private int is_receive;
        private ReceiveBean receive;
        private RedinfoBean redinfo;
        /**
         * The setter stores the given list reference without copying, and the getter returns that
         * same reference, so adding to the returned list changes this bean; the field is null, not
         * an empty list, until set.
         */
        private List<RedReceiveListBean> red_receive_list;

        public int getIs_receive() {
            return is_receive;
        }

        public void setIs_receive(int is_receive) {
            this.is_receive = is_receive;
        }

        public ReceiveBean getReceive() {
            return receive;
        }

        public void setReceive(ReceiveBean receive) {
            this.receive = receive;
        }

        public RedinfoBean getRedinfo() {
            return redinfo;
        }

        public void setRedinfo(RedinfoBean redinfo) {
            this.redinfo = redinfo;
        }

        public List<RedReceiveListBean> getRed_receive_list() {
            return red_receive_list;
        }

        public void setRed_receive_list(List<RedReceiveListBean> red_receive_list) {
            this.red_receive_list = red_receive_list;
        }

        /**
         * Static nested holder for one record: money, status and user_type are ints that read 0
         * until set, and activation_url reads null.
         */
        public static class ReceiveBean {

            /**
             * Whole-number amount with no fractional part; a value carrying decimals has to be
             * converted before setMoney.
             */
            private int money;
            private int status;
            private String activation_url;
            private int user_type;

            public int getUser_type() {
                return user_type;
            }

            public void setUser_type(int user_type) {
                this.user_type = user_type;
            }

            public int getMoney() {
                return money;
            }

            public void setMoney(int money) {
                this.money = money;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getActivation_url() {
                return activation_url;
            }

            public void setActivation_url(String activation_url) {
                this.activation_url = activation_url;
            }
        }

        /**
         * Static nested holder of 21 fields, mostly ints and Strings plus one AddressPointBean. No
         * field is derived from another here; surplus, for example, is set on its own and is never
         * computed from grant_total and receive_total by this class.
         */
        public static class RedinfoBean {

            private int id;
            private String red_name;
            private String describes;
            private int send_type;
            /**
             * grant_total, grant_num, receive_total and receive_num are independent ints; nothing
             * here keeps them consistent with each other, so that falls to whoever sets them.
             */
            private int grant_total;
            private int grant_num;
            private int receive_total;
            private int receive_num;
            private int grant_per;
            private String ads_img;
            private String trick_img;
            private String ads_slogan;
            /**
             * Null until setAddress_point is called; check getAddress_point() for null before
             * asking for longitude or latitude.
             */
            private AddressPointBean address_point;
            private int surplus;
            private int max_total;
            /**
             * Int with no range limit; whatever value is set is kept as is.
             */
            private int has_virtual;
            private String store_name;
            private String head_img;
            private String redpack_ads;
            private String store_phone;
            private String ico_str;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getRed_name() {
                return red_name;
            }

            public void setRed_name(String red_name) {
                this.red_name = red_name;
            }

            public String getDescribes() {
                return describes;
            }

            public void setDescribes(String describes) {
                this.describes = describes;
            }

            public int getSend_type() {
                return send_type;
            }

            public void setSend_type(int send_type) {
                this.send_type = send_type;
            }

            public int getGrant_total() {
                return grant_total;
            }

            public void setGrant_total(int grant_total) {
                this.grant_total = grant_total;
            }

            public int getGrant_num() {
                return grant_num;
            }

            public void setGrant_num(int grant_num) {
                this.grant_num = grant_num;
            }

            public int getReceive_total() {
                return receive_total;
            }

            public void setReceive_total(int receive_total) {
                this.receive_total = receive_total;
            }

            public int getReceive_num() {
                return receive_num;
            }

            public void setReceive_num(int receive_num) {
                this.receive_num = receive_num;
            }

            public int getGrant_per() {
                return grant_per;
            }

            public void setGrant_per(int grant_per) {
                this.grant_per = grant_per;
            }

            public String getAds_img() {
                return ads_img;
            }

            public void setAds_img(String ads_img) {
                this.ads_img = ads_img;
            }

            public String getTrick_img() {
                return trick_img;
            }

            public void setTrick_img(String trick_img) {
                this.trick_img = trick_img;
            }

            public String getAds_slogan() {
                return ads_slogan;
            }

            public void setAds_slogan(String ads_slogan) {
                this.ads_slogan = ads_slogan;
            }

            public AddressPointBean getAddress_point() {
                return address_point;
            }

            public void setAddress_point(AddressPointBean address_point) {
                this.address_point = address_point;
            }

            public int getSurplus() {
                return surplus;
            }

            public void setSurplus(int surplus) {
                this.surplus = surplus;
            }

            public int getMax_total() {
                return max_total;
            }

            public void setMax_total(int max_total) {
                this.max_total = max_total;
            }

            public int getHas_virtual() {
                return has_virtual;
            }

            public void setHas_virtual(int has_virtual) {
                this.has_virtual = has_virtual;
            }

            public String getStore_name() {
                return store_name;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public String getHead_img() {
                return head_img;
            }

            public void setHead_img(String head_img) {
                this.head_img = head_img;
            }

            public String getRedpack_ads() {
                return redpack_ads;
            }

            public void setRedpack_ads(String redpack_ads) {
                this.redpack_ads = redpack_ads;
            }

            public String getStore_phone() {
                return store_phone;
            }

            public void setStore_phone(String store_phone) {
                this.store_phone = store_phone;
            }

            public String getIco_str() {
                return ico_str;
            }

            public void setIco_str(String ico_str) {
                this.ico_str = ico_str;
            }

            /**
             * Static nested pair of coordinates, created separately and attached through
             * setAddress_point.
             */
            public static class AddressPointBean {

                /**
                 * Both values are primitive doubles that read 0.0 until set, so an unset point
                 * looks like the position 0.0, 0.0 rather than a missing one; use
                 * getAddress_point() being null to tell absent from present.
                 */
                private double longitude;
                private double latitude;

                public double getLongitude() {
                    return longitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }

                public double getLatitude() {
                    return latitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }
            }
        }

    }
}
