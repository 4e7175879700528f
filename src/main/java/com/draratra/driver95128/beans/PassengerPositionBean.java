package com.draratra.driver95128.beans;

/**
 * The passenger's position. Only the newest position is read: from the MQTT PASSENGER_POINT
 * message (its newestPosition), carried to the trip screen by PassengerPositionEvent.
 */
public class PassengerPositionBean {
    /**
     * Empty holders: only NewestPositionBean has fields, but the nested names must keep matching
     * the message.
     */
    public static class DataBean {
        public static class NewestPositionBean {
            /**
             * Degrees; 0 when the message lacks the value.
             */
            private double latitude;
            private double longitude;

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }
    }
}
