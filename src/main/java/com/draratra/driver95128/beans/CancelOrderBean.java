package com.draratra.driver95128.beans;

import java.util.List;

/** The cancel reasons offered for an order, with an optional warning text. */
public class CancelOrderBean {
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
         * Null when the answer omits it; test before showing.
         */
        private String warning;
        private List<ReasonsBean> reasons;

        public String getWarning() {
            return warning;
        }

        public List<ReasonsBean> getReasons() {
            return reasons;
        }

        /**
         * One reason: its type, its text and, for the passenger's-reason type, the phrases to pick from.
         */
        public static class ReasonsBean {
            /**
             * Decides whether phrases applies; text alone does not identify the reason.
             */
            private int type;
            private String text;
            /**
             * Null when the answer omits it, which other reason types may do; guard before
             * iterating.
             */
            private List<String> phrases;

            public int getType() {
                return type;
            }

            public String getText() {
                return text;
            }

            public List<String> getPhrases() {
                return phrases;
            }
        }
    }
}
