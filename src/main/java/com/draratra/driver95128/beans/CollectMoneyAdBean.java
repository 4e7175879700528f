package com.draratra.driver95128.beans;

/** The ad image shown under the collection QR code, and the page it links to. */
public class CollectMoneyAdBean {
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

    /**
     * Both fields are null when the answer omits them; check imgUrl before loading the image.
     */
    public static class DataBean {
        private String imgUrl;
        private String link;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getLink() {
            return link;
        }
    }
}
