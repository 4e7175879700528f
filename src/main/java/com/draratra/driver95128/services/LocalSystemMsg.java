/*
 * A plain record of one stored system message, with a full constructor and a getter and setter for
 * each field; it carries data only and has no logic. The no-argument constructor leaves id and
 * every text field null, auto_time 0 and isReadEd 0, so a message built that way counts as unread.
 */
package com.draratra.driver95128.services;

/**
 * One stored system message (table LOCAL_SYSTEM_MSG, see LocalSystemMsgDao). userId is the
 * driver's uid as text; isReadEd is 0 for unread and 1 for read.
 */
public class LocalSystemMsg {
    /**
     * Boxed, so it can be null, unlike the primitive auto_time and isReadEd.
     */
    private Long id;
    private String userId;
    private String title;
    private String content;
    private long auto_time;
    /**
     * msgId is text kept apart from the local numeric id.
     */
    private String msgId;
    private String image;
    private String uri;
    private int isReadEd;

    /**
     * Sets every field at once, including id; a null id leaves the record without a key.
     */
    public LocalSystemMsg(Long id, String userId, String title, String content, long auto_time,
            String msgId, String image, String uri, int isReadEd) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.auto_time = auto_time;
        this.msgId = msgId;
        this.image = image;
        this.uri = uri;
        this.isReadEd = isReadEd;
    }

    public LocalSystemMsg() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAuto_time() {
        return this.auto_time;
    }

    public void setAuto_time(long auto_time) {
        this.auto_time = auto_time;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getIsReadEd() {
        return this.isReadEd;
    }

    /**
     * Any int is stored without a range check, though only 0 and 1 have a meaning here.
     */
    public void setIsReadEd(int isReadEd) {
        this.isReadEd = isReadEd;
    }
}
