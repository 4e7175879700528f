/*
 * Holds one order's data. This covers server fields, local-only fields (receiptOrder, changeWay,
 * msgType, insertTime, isPlayed, isFictitious), route options and an optional red-envelope block.
 * The all-arguments constructor sets every field in declaration order. EnvelopeBean converts
 * itself to and from a JSON string with Gson through greenDAO's PropertyConverter interface, so
 * the nested envelope data can be held in one string value. Accessors do no validation, and
 * several fields have two accessor pairs that read and write the same value.
 */
package com.draratra.driver95128.beans;

import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 功能：订单实体类
 */
public class OrderingBean {
    /**
     * Primitive long, so it reads 0 until set; the setId(Long) overload further down unboxes into
     * it.
     */
    private long id;
    private String order_num;         //  string U 订单号
    private int city;                 //int U 城市id
    /**
     * order_time is a long while send_time and the other second counts are int, so copying between
     * them needs a cast in one direction.
     */
    private long order_time;            //int U 接单时间-秒
    private int service_type;         //int U 业务类型:-1快车 0专车，1出租车，2代驾，3顺风车, 4醒酒
    private int publish_type;         //int U 1实时, 2预约, 3线路, 4专线
    private int take_id;              //int U drivers乘客表ID
    private int state;                //int U 状态1待出发 2进行中 3待付款 4待评价5行程终止（异常) 6行程终止(乘客)7订单完成
    private int passenger_id;         //int U 乘客ID
    private String passenger_tid;     //string U 乘客电话
    private String passenger_note;    //string U 留言
    private String dep_name;          //string U 出发地点
    private double dep_longitude;       //double U 出发地点经度
    private double dep_latitude;        //double U 出发地点纬度
    private String destination;       //string U 目的地点
    private double dest_longitude;      //double U 目的地点经度
    private double dest_latitude;       //double U 目的地点纬度
    private int distance;             //int U 完成距离-公里数
    private int num;                  //int U 乘车人数
    private int gratuity;             //int U 小费-元
    private int sys_gratuity;         //int U 系统小费-元
    private int send_time;            //int U 发单时间-秒
    private int note_num;             //int U 留言语音时长-秒
    private String state_str;         //string U 订单状态名称
    private String shorthand;         //string O 到达详细地址，例如“1号楼，2单元，301室”
    private int estimate;             //int O 预估金额(元)
    private int has_svip;             //int O 是否是免佣等特殊单，1是，0不是
    private int is_cash;              // 是否线下现金支付
    private int arrive_time;          //预计到达指定地点时间
    private String voice;             //前端播报内容
    /**
     * These initializers take effect only through the no-argument constructor. The all-arguments
     * constructor overwrites receiptOrder, changeWay and msgType with whatever it receives, so
     * passing null for msgType replaces the "" default.
     */
    private int receiptOrder=0;          //自定义拓展字段，0为gps上传抢单，1为mqtt接单 ，-1是拨打乘客电话无接单请求
    private int changeWay=0;     //0,默认备注，1语音备注
    private String msgType = "";   //消息类型

    //数据库的字段
    private long insertTime;
    /**
     * getPlayed/setPlayed and getIsPlayed/setIsPlayed all act on this one field, as do
     * getFictitious/setFictitious and getIsFictitious/setIsFictitious for isFictitious.
     */
    private int isPlayed = 0; //是否已经播报 ，0未播报，1播报
    private int isFictitious = 0; //是否是虚拟订单，0正常订单，1测试订单
    //参数(预约单才用到)
    private int strategy; //策略: 1省时，2躲避拥堵，3高速优先，4少收费,5避免收费
    private int avoid_charges; //避免收费: 0:不勾选不避免收费  1:勾选避免收费
    private int no_high_speed; //不走高速: 0:不勾选不走高速  1:勾选不走高速
    private int evade_congestion; //躲避拥堵: 0:不躲避拥堵道路  1:躲避拥堵道路
    private int priority_high_speed; //高速优先: 0:不选择高速优先	  1:勾选高速优先
    /*----------------抢红包start----------------*/
    private EnvelopeBean envelope;
    /*-----------------抢红包end-----------------*/

    public OrderingBean() {
    }

    /**
     * Parameters follow field declaration order and each is assigned as is with no null or range
     * check. Adding a field means extending this list, and every positional call must be updated
     * to match.
     */
    public OrderingBean(long id, String order_num, int city, long order_time,
                        int service_type, int publish_type, int take_id, int state,
                        int passenger_id, String passenger_tid, String passenger_note,
                        String dep_name, double dep_longitude, double dep_latitude,
                        String destination, double dest_longitude, double dest_latitude,
                        int distance, int num, int gratuity, int sys_gratuity,
                        int send_time, int note_num, String state_str,
                        String shorthand, int estimate, int has_svip, int is_cash, int arrive_time, String voice,
                        int receiptOrder, int changeWay, String msgType, long insertTime, int isPlayed,
                        int isFictitious, int strategy, int avoid_charges, int no_high_speed,
                        int evade_congestion, int priority_high_speed, EnvelopeBean envelope) {
        this.id = id;
        this.order_num = order_num;
        this.city = city;
        this.order_time = order_time;
        this.service_type = service_type;
        this.publish_type = publish_type;
        this.take_id = take_id;
        this.state = state;
        this.passenger_id = passenger_id;
        this.passenger_tid = passenger_tid;
        this.passenger_note = passenger_note;
        this.dep_name = dep_name;
        this.dep_longitude = dep_longitude;
        this.dep_latitude = dep_latitude;
        this.destination = destination;
        this.dest_longitude = dest_longitude;
        this.dest_latitude = dest_latitude;
        this.distance = distance;
        this.num = num;
        this.gratuity = gratuity;
        this.sys_gratuity = sys_gratuity;
        this.send_time = send_time;
        this.note_num = note_num;
        this.state_str = state_str;
        this.shorthand = shorthand;
        this.estimate = estimate;
        this.has_svip = has_svip;
        this.is_cash = is_cash;
        this.arrive_time = arrive_time;
        this.voice = voice;
        this.receiptOrder = receiptOrder;
        this.changeWay = changeWay;
        this.msgType = msgType;
        this.insertTime = insertTime;
        this.isPlayed = isPlayed;
        this.isFictitious = isFictitious;
        this.strategy = strategy;
        this.avoid_charges = avoid_charges;
        this.no_high_speed = no_high_speed;
        this.evade_congestion = evade_congestion;
        this.priority_high_speed = priority_high_speed;
        this.envelope = envelope;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getAvoid_charges() {
        return avoid_charges;
    }

    public void setAvoid_charges(int avoid_charges) {
        this.avoid_charges = avoid_charges;
    }

    public int getNo_high_speed() {
        return no_high_speed;
    }

    public void setNo_high_speed(int no_high_speed) {
        this.no_high_speed = no_high_speed;
    }

    public int getEvade_congestion() {
        return evade_congestion;
    }

    public void setEvade_congestion(int evade_congestion) {
        this.evade_congestion = evade_congestion;
    }

    public int getPriority_high_speed() {
        return priority_high_speed;
    }

    public void setPriority_high_speed(int priority_high_speed) {
        this.priority_high_speed = priority_high_speed;
    }

    public int getReceiptOrder() {
        return receiptOrder;
    }

    public void setReceiptOrder(int receiptOrder) {
        this.receiptOrder = receiptOrder;
    }

    public int getChangeWay() {
        return changeWay;
    }

    public void setChangeWay(int changeWay) {
        this.changeWay = changeWay;
    }

    public int getPlayed() {
        return isPlayed;
    }

    public void setPlayed(int played) {
        isPlayed = played;
    }

    public int getFictitious() {
        return isFictitious;
    }

    public void setFictitious(int fictitious) {
        isFictitious = fictitious;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public long getOrder_time() {
        return order_time;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getPublish_type() {
        return publish_type;
    }

    public void setPublish_type(int publish_type) {
        this.publish_type = publish_type;
    }

    public int getTake_id() {
        return take_id;
    }

    public void setTake_id(int take_id) {
        this.take_id = take_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPassenger_id() {
        return passenger_id;
    }

    public void setPassenger_id(int passenger_id) {
        this.passenger_id = passenger_id;
    }

    public String getPassenger_tid() {
        return passenger_tid;
    }

    public void setPassenger_tid(String passenger_tid) {
        this.passenger_tid = passenger_tid;
    }

    public String getPassenger_note() {
        return passenger_note;
    }

    public void setPassenger_note(String passenger_note) {
        this.passenger_note = passenger_note;
    }

    public String getDep_name() {
        return dep_name;
    }

    public void setDep_name(String dep_name) {
        this.dep_name = dep_name;
    }

    public double getDep_longitude() {
        return dep_longitude;
    }

    public void setDep_longitude(double dep_longitude) {
        this.dep_longitude = dep_longitude;
    }

    public double getDep_latitude() {
        return dep_latitude;
    }

    public void setDep_latitude(double dep_latitude) {
        this.dep_latitude = dep_latitude;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getDest_longitude() {
        return dest_longitude;
    }

    public void setDest_longitude(double dest_longitude) {
        this.dest_longitude = dest_longitude;
    }

    public double getDest_latitude() {
        return dest_latitude;
    }

    public void setDest_latitude(double dest_latitude) {
        this.dest_latitude = dest_latitude;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getGratuity() {
        return gratuity;
    }

    public void setGratuity(int gratuity) {
        this.gratuity = gratuity;
    }

    public int getSys_gratuity() {
        return sys_gratuity;
    }

    public void setSys_gratuity(int sys_gratuity) {
        this.sys_gratuity = sys_gratuity;
    }

    public int getSend_time() {
        return send_time;
    }

    public void setSend_time(int send_time) {
        this.send_time = send_time;
    }

    public int getNote_num() {
        return note_num;
    }

    public void setNote_num(int note_num) {
        this.note_num = note_num;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getState_str() {
        return state_str;
    }

    public void setState_str(String state_str) {
        this.state_str = state_str;
    }

    public String getShorthand() {
        return shorthand;
    }

    public void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }

    public int getEstimate() {
        return estimate;
    }

    public void setEstimate(int estimate) {
        this.estimate = estimate;
    }

    public int getHas_svip() {
        return has_svip;
    }

    public void setHas_svip(int has_svip) {
        this.has_svip = has_svip;
    }

    public int getIs_cash() {
        return is_cash;
    }

    public void setIs_cash(int is_cash) {
        this.is_cash = is_cash;
    }

    public int getArrive_time() {
        return arrive_time;
    }

    public void setArrive_time(int arrive_time) {
        this.arrive_time = arrive_time;
    }

    public EnvelopeBean getEnvelope() {
        return envelope;
    }

    public void setEnvelope(EnvelopeBean envelope) {
        this.envelope = envelope;
    }

    /**
     * Overload taking a boxed Long: the value is unboxed on assignment, so passing null throws
     * NullPointerException rather than leaving id unchanged.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Reads the same isPlayed field as getPlayed(), so either name can be used.
     */
    public int getIsPlayed() {
        return this.isPlayed;
    }

    public void setIsPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }

    /**
     * Reads the same isFictitious field as getFictitious().
     */
    public int getIsFictitious() {
        return this.isFictitious;
    }

    public void setIsFictitious(int isFictitious) {
        this.isFictitious = isFictitious;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field in declaration order, with string fields in single
        // quotes; a null string prints as 'null'. envelope is printed through its own toString,
        // which EnvelopeBean does not override, so it shows the class name and hash code.
        return "OrderingBean{" +
                "id=" + id +
                ", order_num='" + order_num + '\'' +
                ", city=" + city +
                ", order_time=" + order_time +
                ", service_type=" + service_type +
                ", publish_type=" + publish_type +
                ", take_id=" + take_id +
                ", state=" + state +
                ", passenger_id=" + passenger_id +
                ", passenger_tid='" + passenger_tid + '\'' +
                ", passenger_note='" + passenger_note + '\'' +
                ", dep_name='" + dep_name + '\'' +
                ", dep_longitude=" + dep_longitude +
                ", dep_latitude=" + dep_latitude +
                ", destination='" + destination + '\'' +
                ", dest_longitude=" + dest_longitude +
                ", dest_latitude=" + dest_latitude +
                ", distance=" + distance +
                ", num=" + num +
                ", gratuity=" + gratuity +
                ", sys_gratuity=" + sys_gratuity +
                ", send_time=" + send_time +
                ", note_num=" + note_num +
                ", state_str='" + state_str + '\'' +
                ", shorthand='" + shorthand + '\'' +
                ", estimate=" + estimate +
                ", has_svip=" + has_svip +
                ", is_cash=" + is_cash +
                ", arrive_time=" + arrive_time +
                ", voice='" + voice + '\'' +
                ", receiptOrder=" + receiptOrder +
                ", changeWay=" + changeWay +
                ", msgType='" + msgType + '\'' +
                ", insertTime=" + insertTime +
                ", isPlayed=" + isPlayed +
                ", isFictitious=" + isFictitious +
                ", strategy=" + strategy +
                ", avoid_charges=" + avoid_charges +
                ", no_high_speed=" + no_high_speed +
                ", evade_congestion=" + evade_congestion +
                ", priority_high_speed=" + priority_high_speed +
                ", envelope=" + envelope +
                '}';
    }

    /*----------------抢红包start----------------*/
    public static class EnvelopeBean implements PropertyConverter<EnvelopeBean, String> {
        /**
         * Gson maps these fields by their Java names, so grant_total, grant_num and packages are
         * the JSON keys. Renaming a field means values stored under the old key are no longer read
         * back into it.
         */
        private int grant_total;
        private int grant_num;
        private List<PackagesBean> packages;

        /**
         * Uses no state of the converter instance and builds a new Gson on each call. For example,
         * {"grant_total":10,"grant_num":2} yields grant_total 10, grant_num 2 and packages null.
         * Malformed JSON makes Gson throw JsonSyntaxException, and a null string returns null.
         */
        @Override
        public EnvelopeBean convertToEntityProperty(String databaseValue) {
            return new Gson().fromJson(databaseValue, EnvelopeBean.class);
        }

        /**
         * Serializes the argument, not this instance, including the packages list and each
         * address_point. Gson omits null fields by default, so an empty bean gives
         * {"grant_total":0,"grant_num":0}.
         */
        @Override
        public String convertToDatabaseValue(EnvelopeBean entityProperty) {
            return new Gson().toJson(entityProperty);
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

        public List<PackagesBean> getPackages() {
            return packages;
        }

        public void setPackages(List<PackagesBean> packages) {
            this.packages = packages;
        }

        /**
         * Static nested class, so it can be created without an enclosing EnvelopeBean. Nothing
         * here checks that receive is 0 or 1 or that surplus stays non-negative.
         */
        public static class PackagesBean {
            private int id;
            private int grant_per;//定额
            private int surplus;//剩余数量
            private int distance;//距离
            private int receive;//领取状态：0未领取 1已领取
            private int send_type;//红包种类：2视为个体商家
            private AddressPointBean address_point;//红包位置

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSend_type() {
                return send_type;
            }

            public void setSend_type(int send_type) {
                this.send_type = send_type;
            }

            public int getGrant_per() {
                return grant_per;
            }

            public void setGrant_per(int grant_per) {
                this.grant_per = grant_per;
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

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public int getReceive() {
                return receive;
            }

            public void setReceive(int receive) {
                this.receive = receive;
            }


            /**
             * Both coordinates are 0.0 when not set or when the JSON omits them, since they keep
             * the Java default.
             */
            public static class AddressPointBean {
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
    /*----------------抢红包end----------------*/
}
