package com.draratra.driver95128.beans;

import java.util.List;

/** Answer of ALL_CARE_TYPE: the service types (takes) with the map icon of their car. */
public class AllCareTypeBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * There are no setters. Fields are filled from the JSON by name, so renaming one, for
         * example map_ico, stops it from being read.
         */
        private List<TakesBean> takes;

        public List<TakesBean> getTakes() {
            return takes;
        }

        public static class TakesBean {
            /**
             * This is a JSON int, so it is 0 when the key is missing.
             */
            private int id;
            /** Url of the car icon shown on the map. */
            private String map_ico;

            public int getId() {
                return id;
            }

            public String getMap_ico() {
                return map_ico;
            }
        }
    }
}
