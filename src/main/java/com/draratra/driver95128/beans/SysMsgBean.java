package com.draratra.driver95128.beans;

/**
 * A system message (MQTT SYSTEM_MSG, APPROVED_REVIEW), also the row shown in the message lists,
 * where it is rebuilt from the local LocalSystemMsg rows. Posted on EventBus when one arrives.
 */
public class SysMsgBean {
    /** Server message id. */
    private String id;
    private String title;
    private ContentBean content;
    /** Seconds. */
    private long insert_time;
    /** Time the lists sort and page by, in seconds. */
    private long auto_time;
    /** 2: the message may be read out. */
    private int send_type;
    /** Service type that passed the review (APPROVED_REVIEW). */
    private String takeType;
    /** Row id of the local copy. */
    private Long daoId;
    /** 0: not read yet. */
    private int isReadEd;

    public String getId() {
        return id;
    }

    /**
     * Setters exist so rows rebuilt from LocalSystemMsg can be filled in.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public long getAuto_time() {
        return auto_time;
    }

    /**
     * Must be set on rows rebuilt from LocalSystemMsg, because the lists sort and page by it.
     */
    public void setAuto_time(long auto_time) {
        this.auto_time = auto_time;
    }

    public int getSend_type() {
        return send_type;
    }

    public String getTakeType() {
        return takeType;
    }

    /**
     * Long rather than long, so null means there is no local row yet.
     */
    public void setDaoId(Long daoId) {
        this.daoId = daoId;
    }

    public int getIsReadEd() {
        return isReadEd;
    }

    public void setIsReadEd(int isReadEd) {
        this.isReadEd = isReadEd;
    }

    public static class ContentBean {
        private String content;
        private String image;
        private String uri;
        /** Not 0: shown at once in a dialog. */
        private int flag;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getFlag() {
            return flag;
        }
    }
}
