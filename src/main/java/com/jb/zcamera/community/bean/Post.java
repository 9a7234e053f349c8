/*
 * Holds one post as a serializable value that several server lists fill. The text, media URL,
 * media type, author id and avatar each have more than one setter or getter name, and every name
 * for a value reads or writes the same field. The vote is one int, likeState, set directly or by
 * setLiked from a boolean. The like and unlike counts are kept apart from it.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * A post of a topic: its author, media (a photo, GIF, video or several photos), counts and the
 * signed-in user's vote. The lists name some values twice (the media URL as url, media URL and
 * image URL; the type as type and media type; the text as description and content); each pair is
 * one value.
 */
public class Post implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** Media types. A photo and an image are the same type. */
    public static final int TYPE_PHOTO = 1;
    /**
     * Equal to TYPE_PHOTO, so one switch over types cannot list both as cases; Java rejects
     * duplicate case labels.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_MULTI_PHOTO = 4;
    /** The upload type of an avatar. */
    public static final int UPLOAD_TYPE = 0;

    /** Vote states: not voted, liked, unliked. */
    private static final int LIKE_STATE_NONE = 1000;
    /**
     * These constants are private, so callers outside this class pass the raw numbers 1000 to 1002
     * to setLikeState.
     */
    private static final int LIKE_STATE_LIKED = 1001;
    private static final int LIKE_STATE_UNLIKED = 1002;

    private long id;
    /**
     * Written by both setUserId and setAuthorId, so the last call wins.
     */
    private long userId;
    private String userName;
    /**
     * setAuthorName writes this field, which is separate from userName, so getUserName does not
     * return a name set that way.
     */
    private String authorName;
    /**
     * Written by both setAvatarUrl and setUserAvatar.
     */
    private String avatarUrl;
    private UserProfile user;
    /**
     * Written by both setDescription and setContent.
     */
    private String description;
    /**
     * topicId, topic, topicName and topics are set separately; setting topic or topics does not
     * fill the id or the name.
     */
    private int topicId;
    private Topic topic;
    private String topicName;
    private ArrayList<Topic> topics;
    private int type;
    /**
     * The media URL, written by setMediaUrl and setImageUrl and read by getUrl, getMediaUrl and
     * getImageUrl; for a video post it holds the still, while the video is in videoUrl.
     */
    private String url;
    private String thumbnailUrl;
    private String coverUrl;
    private String videoId;
    private String videoUrl;
    private String productId;
    private long videoSize;
    private int imageWidth;
    private int imageHeight;
    private long createTime;
    /**
     * Like and unlike counts sit apart from likeState; setLiked and setLikeState leave them as
     * they are, so a vote change must update them separately.
     */
    private int likeCount;
    private int unlikeCount;
    private int viewCount;
    private int shareCount;
    private int commentCount;
    /**
     * Starts in the not-voted state.
     */
    private int likeState = LIKE_STATE_NONE;
    private long likeTime;
    private int likeStatKey;
    private int unlikeStatKey;
    private int extraStatKey;
    private int rank;
    private int hotValue;
    private String location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The post id as the hot list and the likes list give it, as text. */
    public void setMessageId(String messageId) {
        // Parses the text as a decimal long: "42" sets id 42.
        try {
            this.id = Long.parseLong(messageId);
        } catch (NumberFormatException e) {
            // Text that is not a long, such as "a1", or null sets id 0 instead of throwing, so an
            // id of 0 can mean either that it was never set or that it could not be read.
            this.id = 0;
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Writes userId, the same field setUserId writes.
     */
    public void setAuthorId(long authorId) {
        this.userId = authorId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUserAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Kept and serialized with the post; setting it does not fill userId, userName or avatarUrl.
     */
    public void setUser(UserProfile user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.description = content;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same value as getType.
     */
    public int getMediaType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaUrl() {
        return url;
    }

    public void setMediaUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    /**
     * Same field as setMediaUrl; whichever is called last wins.
     */
    public void setImageUrl(String url) {
        this.url = url;
    }

    /** A video post's video (its media URL is the video's still). */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getVideoSize() {
        return videoSize;
    }

    /**
     * 0 until set.
     */
    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /** {@link #LIKE_STATE_NONE}, {@link #LIKE_STATE_LIKED} or {@link #LIKE_STATE_UNLIKED}. */
    public int getLikeState() {
        return likeState;
    }

    /**
     * Takes any int; nothing here limits it to the three states.
     */
    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public void setLiked(boolean liked) {
        // true gives 1001 and false gives 1000, not 1002. So an unliked vote cannot be set through
        // this method, and calling setLiked(false) on an unliked post clears the vote.
        this.likeState = liked ? LIKE_STATE_LIKED : LIKE_STATE_NONE;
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

    public int getExtraStatKey() {
        return extraStatKey;
    }

    /**
     * Stored as given, like the like and unlike keys.
     */
    public void setExtraStatKey(int extraStatKey) {
        this.extraStatKey = extraStatKey;
    }

    /**
     * Rank, hot value and location have only setters in this class; their values are kept and
     * serialized with the post.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
