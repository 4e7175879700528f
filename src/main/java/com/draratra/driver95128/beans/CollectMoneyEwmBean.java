package com.draratra.driver95128.beans;

/**
 * The driver's collection QR code: imgUrl is the text to encode, else imgResult is the image
 * itself (Base64); driverName is printed on the saved image.
 */
public class CollectMoneyEwmBean {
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
         * Not an image address: the text to encode as a QR code.
         */
        private String imgUrl;
        /**
         * Read only when imgUrl is empty; decode the Base64 text to bytes before building a
         * Bitmap.
         */
        private String imgResult;
        private String driverName;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgResult() {
            return imgResult;
        }

        public String getDriverName() {
            return driverName;
        }
    }
}
