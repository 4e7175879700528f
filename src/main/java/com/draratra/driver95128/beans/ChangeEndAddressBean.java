/*
 * Plain data holder for an order record: identifiers, state, departure and destination names with
 * longitude/latitude pairs, counts and amounts as ints, and an optional nested EnvelopeBean. Each
 * field is exposed through a getter and setter that only read or assign it. The class keeps no
 * rules between fields and performs no checks, and unlike the Serializable beans in this package,
 * neither it nor EnvelopeBean implements Serializable.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class ChangeEndAddressBean {

    /**
     * id is the only long; driver_id, passenger_id, take_id and city are int and cannot hold
     * values above 2147483647.
     */
    private long id;
    private String order_num;
    private int city;
    private int order_time;
    private int service_type;
    private int publish_type;
    private int take_id;
    private int state;
    private int passenger_id;
    /**
     * passenger_tid and driver_tid are Strings stored next to the int passenger_id and driver_id;
     * the class neither relates nor checks them against each other.
     */
    private String passenger_tid;
    private String passenger_note;
    private int driver_id;
    private String driver_tid;
    private String trace_id;
    private String dep_name;
    /**
     * Coordinates are primitive doubles, so an unset point reads as 0.0, 0.0 rather than null and
     * cannot be told apart from a real zero.
     */
    private double dep_longitude;
    private double dep_latitude;
    private String destination;
    private double dest_longitude;
    private double dest_latitude;
    /**
     * Every int field defaults to 0 when never set, so a missing value and an explicit zero look
     * the same to callers.
     */
    private int distance;
    private int num;
    private int gratuity;
    private int sys_gratuity;
    private int send_time;
    private int note_num;
    /**
     * state_str is stored independently of state, and setting one does not update the other.
     */
    private String state_str;
    private String shorthand;
    private int estimate;
    /**
     * Null until setEnvelope is called, so callers must check it before reading text or
     * grant_argv.
     */
    private EnvelopeBean envelope;
    private int has_svip;
    private int is_cash;
    private int arrive_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Accessor names keep the underscores of their fields, as in getOrder_num and setDep_name, so
     * any code that finds properties by name must use these exact spellings.
     */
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

    public int getOrder_time() {
        return order_time;
    }

    public void setOrder_time(int order_time) {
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

    public int getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_tid() {
        return driver_tid;
    }

    public void setDriver_tid(String driver_tid) {
        this.driver_tid = driver_tid;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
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

    public EnvelopeBean getEnvelope() {
        return envelope;
    }

    public void setEnvelope(EnvelopeBean envelope) {
        this.envelope = envelope;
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

    /**
     * Static nested type with a text string and a list of Integers; it has no constructor logic,
     * and both fields default to null.
     */
    public static class EnvelopeBean {

        private String text;
        /**
         * Elements are boxed Integers, so an entry may be null, and unboxing such an entry into an
         * int throws NullPointerException.
         */
        private List<Integer> grant_argv;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<Integer> getGrant_argv() {
            return grant_argv;
        }

        public void setGrant_argv(List<Integer> grant_argv) {
            // Stores the given list itself rather than a copy, so later changes to that list are
            // visible through getGrant_argv.
            this.grant_argv = grant_argv;
        }
    }
}
