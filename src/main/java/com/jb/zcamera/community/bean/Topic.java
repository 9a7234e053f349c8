/*
 * Holds one topic as a serializable value with plain accessors, carrying a MainBanner object along
 * with it. The start and end times are text, so a caller must parse them before comparing: as
 * text, "999" sorts after "1000".
 */
package com.jb.zcamera.community.bean;

/**
 * A topic (a photo contest): title, description, dates (milliseconds as text), author, prize and pictures.
 */
public class Topic implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int, the same type as Post.topicId, so the two compare directly.
     */
    private int id;
    private String title;
    private String description;
    /**
     * Both times stay null until set; Long.parseLong throws on null or non-numeric text, so check
     * before parsing.
     */
    private String startTime;
    private String endTime;
    private String author;
    private String prize;
    /**
     * bannerUrl and coverUrl are separate from banner; setting banner does not fill them.
     */
    private String bannerUrl;
    private String coverUrl;
    /**
     * Serialized with the topic, so writing a Topic fails with NotSerializableException if a
     * non-null MainBanner is not serializable; a null banner writes fine.
     */
    private com.jb.zcamera.mainbanner.MainBanner banner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The banner whose action joins the topic, or null for a topic without one. */
    public com.jb.zcamera.mainbanner.MainBanner getBanner() {
        return banner;
    }

    public void setBanner(com.jb.zcamera.mainbanner.MainBanner banner) {
        this.banner = banner;
    }
}
