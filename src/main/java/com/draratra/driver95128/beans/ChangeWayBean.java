/*
 * Holds route inputs: an end point as double longitude and latitude, a start point as Strings, a
 * top-level strategy int, and a nested NavigationBean of int options, all accessed through plain
 * getters and setters.
 */
package com.draratra.driver95128.beans;

public class ChangeWayBean {

    private double end_lon;
    private double end_lat;
    /**
     * Start coordinates are Strings while end coordinates are doubles, so callers must parse these
     * before any arithmetic with the end point; when unset they are null, not 0.
     */
    private String start_lon;
    private String start_lat;
    /**
     * This strategy is a separate field from NavigationBean.strategy, and neither class copies or
     * checks one against the other.
     */
    private int strategy;
    /**
     * Null until setNavigation runs.
     */
    private NavigationBean navigation;

    public double getEnd_lon() {
        return end_lon;
    }

    public void setEnd_lon(double end_lon) {
        this.end_lon = end_lon;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public String getStart_lon() {
        return start_lon;
    }

    public void setStart_lon(String start_lon) {
        this.start_lon = start_lon;
    }

    public String getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(String start_lat) {
        this.start_lat = start_lat;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public NavigationBean getNavigation() {
        return navigation;
    }

    public void setNavigation(NavigationBean navigation) {
        this.navigation = navigation;
    }

    public static class NavigationBean {

        /**
         * Each option is a primitive int defaulting to 0, and the class sets no rule tying
         * evade_congestion, avoid_charges, no_high_speed and priority_high_speed together.
         */
        private int evade_congestion;
        private int avoid_charges;
        private int no_high_speed;
        private int priority_high_speed;
        private int strategy;

        public int getEvade_congestion() {
            return evade_congestion;
        }

        public void setEvade_congestion(int evade_congestion) {
            this.evade_congestion = evade_congestion;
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

        public int getPriority_high_speed() {
            return priority_high_speed;
        }

        public void setPriority_high_speed(int priority_high_speed) {
            this.priority_high_speed = priority_high_speed;
        }

        public int getStrategy() {
            return strategy;
        }

        public void setStrategy(int strategy) {
            this.strategy = strategy;
        }
    }
}
