package com.draratra.driver95128.beans;

/**
 * Answer of the version check: the newest app version, its download url and whether it is forced.
 */
public class GetVersionBean {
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
         * Null when the answer has no version; check before reading it.
         */
        private VersionBean version;

        public VersionBean getVersion() {
            return version;
        }

        public static class VersionBean {
            /** Dotted version name, e.g. "1.2.3". */
            private String versionNumber;
            private String url;
            /** "1": the update is forced. */
            private String isForce;
            private String content;

            public String getVersionNumber() {
                return versionNumber;
            }

            public String getUrl() {
                return url;
            }

            public String getIsForce() {
                return isForce;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
