/*
 * Models one page of the history: ret and msg give the status, and DataBean holds hasNext and a
 * list of ParameterBean rows, one for each day. Every field is read through a getter alone, as
 * there are no setters.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** One page of the daily online-time history. */
public class TimeManageMentHistoeyBean {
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
        /** 0: this is the last page. */
        private int hasNext;
        private List<ParameterBean> parameter;

        public int getHasNext() {
            return hasNext;
        }

        public List<ParameterBean> getParameter() {
            return parameter;
        }

        /** One day: online time (seconds), invited passengers, reward and paid reward (fen), target. */
        public static class ParameterBean {
            /**
             * Kept as text, as is target, so both are shown as sent and not parsed.
             */
            private String day;
            /**
             * Seconds as a long: 5400 is 1.5 h (5400 / 3600).
             */
            private long duration;
            private int invite_num;
            private int reward;
            /**
             * Held apart from reward, so the amount promised and the amount paid for one day can
             * differ.
             */
            private int actual_reward;
            private String target;

            public String getDay() {
                return day;
            }

            public long getDuration() {
                return duration;
            }

            public int getInvite_num() {
                return invite_num;
            }

            public int getReward() {
                return reward;
            }

            public int getActual_reward() {
                return actual_reward;
            }

            public String getTarget() {
                return target;
            }
        }
    }
}
