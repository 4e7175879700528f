/*
 * Models one paged answer: ret and msg give the status, and DataBean holds the has_next flag and a
 * list of ListBean rows, one for each invited passenger. A caller reads getData(), checks
 * getHas_next() to decide whether to ask for another page, then reads each row through its
 * getters. No class here has a setter, so nothing in this code changes a field after the bean is
 * built.
 */
package com.draratra.driver95128.beans;

import java.util.List;

/** One page of the passengers the driver invited. */
public class InvitationDetailsBean {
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
        private int has_next;
        private List<ListBean> list;

        public int getHas_next() {
            return has_next;
        }

        /**
         * Null when nothing assigned the list, since the field has no initialiser, so check it
         * before looping.
         */
        public List<ListBean> getList() {
            return list;
        }

        /** One invited passenger; participate 0 means no reward yet, else amount (fen) was paid. */
        public static class ListBean {
            private String headImg;
            private String nickName;
            /**
             * Kept as text, unlike amount and participate, so it is shown as sent.
             */
            private String insertTime;
            private int participate;
            private int amount;

            public String getHeadImg() {
                return headImg;
            }

            public String getNickName() {
                return nickName;
            }

            public String getInsertTime() {
                return insertTime;
            }

            public int getParticipate() {
                return participate;
            }

            public int getAmount() {
                return amount;
            }
        }
    }
}
