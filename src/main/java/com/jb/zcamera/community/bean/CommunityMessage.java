/*
 * Holds one liked post as the likes list gives it, as a serializable value with plain getters and
 * setters. Unlike Post, it keeps the like as a plain boolean and has no vote counts or topic.
 * Every field holds Java's default (0, false or null) until a setter fills it.
 */
package com.jb.zcamera.community.bean;

/**
 * A post as the likes list gives it: the user who liked it and the post's content.
 */
public class CommunityMessage implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible changes; changing it breaks
     * reading earlier serialized copies.
     */
    private static final long serialVersionUID = 1L;

    private long messageId;
    /**
     * Stored as the reference given and serialized with the message, so UserProfile must stay
     * serializable.
     */
    private UserProfile user;
    private String content;
    private String imageUrl;
    private long createTime;
    /**
     * False until set; nothing here ties it to any count or state field.
     */
    private boolean liked;
    /**
     * Width and height stay 0 until set, so code that works out an aspect ratio from them must
     * handle 0 first.
     */
    private int imageWidth;
    private int imageHeight;
    private int commentCount;
    private int shareCount;
    /**
     * Stored as given, with no range check.
     */
    private int type;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
