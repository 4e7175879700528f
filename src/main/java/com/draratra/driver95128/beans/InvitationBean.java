/*
 * Holds the status code (ret), a message and a DataBean whose only field is a url; every field is
 * private and read through a getter alone.
 */
package com.draratra.driver95128.beans;

/** The page for inviting passengers. */
public class InvitationBean {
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
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
