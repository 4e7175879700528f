package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Ad list: the splash ads (start) and the home-page ads (home). Saved whole to the file ad_info,
 * so it and its nested beans are Serializable.
 */
public class AdDateBean implements Serializable {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<StartBean> start;
        private List<HomeBean> home;

        public List<StartBean> getStart() {
            return start;
        }

        public List<HomeBean> getHome() {
            return home;
        }

        /** One splash ad: image, end time (ms) and how many seconds it is shown. */
        public static class StartBean implements Serializable {
            private String img;
            /**
             * Milliseconds, comparable with System.currentTimeMillis().
             */
            private long endTime;
            /**
             * In seconds: a value of 3 shows the ad for 3000 ms.
             */
            private int displaytime;

            public String getImg() {
                return img;
            }

            public long getEndTime() {
                return endTime;
            }

            public int getDisplaytime() {
                return displaytime;
            }
        }

        /** One home-page ad: image, end time (ms) and the page its click opens. */
        public static class HomeBean implements Serializable {
            private String img;
            /**
             * Milliseconds, like StartBean.endTime.
             */
            private long endTime;
            private String link;

            public String getImg() {
                return img;
            }

            public long getEndTime() {
                return endTime;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
