/*
 * Holds one post of the hot list as a serializable value. The author appears twice: as separate
 * id, name and avatar fields and as a UserProfile. It also carries the vote state, counts, image
 * size, rank and hot value. Post has setters under the same names (setMessageId, setAuthorId,
 * setUserAvatar, setContent, setRank, setHotValue, setLocation), so a HotPost's values map onto
 * Post one by one. The boolean liked and the int likeState are separate fields, and no method here
 * keeps them in step.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * A post of the hot list.
 */
public class HotPost implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Text, not a number. Post.setMessageId parses such text into a long and falls back to 0 when
     * it cannot: "123" gives 123 and "abc" gives 0.
     */
    private String messageId;
    /**
     * Held apart from user, authorName and userAvatar; setting one of these does not change the
     * others.
     */
    private long authorId;
    private String authorName;
    private String userAvatar;
    private UserProfile user;
    private String content;
    private String imageUrl;
    private long createTime;
    private ArrayList<Topic> topics;
    /**
     * Like and unlike counts are stored as given and do not change when likeState changes, so a
     * caller that flips the vote must update the counts itself.
     */
    private int likeCount;
    private int unlikeCount;
    /**
     * Independent of likeState: setLiked(true) leaves likeState at 1000.
     */
    private boolean liked;
    /** Vote state as in Post: 1000 not voted, 1001 liked, 1002 unliked. */
    private int likeState = 1000;
    private long likeTime;
    /**
     * Stored as given; nothing in this class reads either key.
     */
    private int likeStatKey;
    private int unlikeStatKey;
    /**
     * Width and height are 0 until set, so code that sizes the image must handle a missing size.
     */
    private int imageWidth;
    private int imageHeight;
    private int commentCount;
    private int shareCount;
    private int type;
    /**
     * Rank and hot value are stored as given; nothing in this class orders posts by them.
     */
    private int rank;
    private int hotValue;
    private String location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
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

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getUnlikeCount() {
        return unlikeCount;
    }

    public void setUnlikeCount(int unlikeCount) {
        this.unlikeCount = unlikeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Returns 1000, the not-voted state, until it is set.
     */
    public int getLikeState() {
        return likeState;
    }

    /**
     * Takes any int; only 1000, 1001 and 1002 are named as states, and other values are not
     * rejected.
     */
    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    public int getLikeStatKey() {
        return likeStatKey;
    }

    public void setLikeStatKey(int likeStatKey) {
        this.likeStatKey = likeStatKey;
    }

    public int getUnlikeStatKey() {
        return unlikeStatKey;
    }

    public void setUnlikeStatKey(int unlikeStatKey) {
        this.unlikeStatKey = unlikeStatKey;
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
