/*
 * Holds the fields of one pushed message, set and read only through plain getters and setters that
 * make no checks; being serializable, it can travel as an intent extra.
 */
package com.jb.zcamera.wecloudpush;

/**
 * A message pushed to the community: a notice, a market link, a deep link, a winners list or a report.
 * Type "1", "4", "5" notices, "2" market, "3" deep link, "2001" winners, "1001" report; read status
 * 0 unread, 1 read.
 */
public class PushMessage implements java.io.Serializable {

    /**
     * A fixed id keeps messages serialized by one build readable by another as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    /**
     * A string, so codes compare with equals, for example "2001" rather than the number 2001.
     */
    private String type;
    /**
     * Defaults to 0, unread, until set.
     */
    private int readStatus;
    private String title;
    private String content;
    private String link;
    private String description;
    private String winnerName;
    /**
     * Kept as a string as received; nothing here parses it.
     */
    private String time;
    /**
     * Primitive fields default to 0 when never set, object fields to null.
     */
    private int mediaType;
    private String mediaUrl;
    private String thumbnailUrl;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * Any int is accepted; only 0 and 1 carry the meaning given above.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public void setWinnerName(String winnerName) {
        this.winnerName = winnerName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * URLs are stored as given; nothing here checks or loads them.
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
