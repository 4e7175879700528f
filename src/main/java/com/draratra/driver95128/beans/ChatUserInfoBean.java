/*
 * Describes the chat screen of one order: data holds a title, the reminder text, a list of
 * quick-input phrases, and one record for each side of the chat. Both records carry a nickname and
 * an avatar image, and the getters return the nested beans as they are.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/**
 * Chat info for an order: the passenger and the driver (name, avatar), the reminder shown above
 * the messages and the quick phrases.
 */
public class ChatUserInfoBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The screen title, kept separate from remind, which goes above the messages.
         */
        private String title;
        private String remind;
        /**
         * Ready-made messages to offer the driver, in the order received.
         */
        private List<String> quick_input;
        private PassengerBean passenger;
        private DriverBean driver;

        public String getTitle() {
            return title;
        }

        public String getRemind() {
            return remind;
        }

        public List<String> getQuick_input() {
            return quick_input;
        }

        public PassengerBean getPassenger() {
            return passenger;
        }

        public DriverBean getDriver() {
            return driver;
        }

        public static class PassengerBean {
            /**
             * Only the passenger record has an id; the driver record holds only a name and an
             * avatar.
             */
            private int id;
            private String nickname;
            private String head_img;

            public int getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }
        }

        public static class DriverBean {
            private String nickname;
            private String head_img;

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }
        }
    }
}
