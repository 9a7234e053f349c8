/*
 * Tracks one video post's download as a serializable value: the video's ids and URLs, its state,
 * the local file, the full size and the amount fetched so far. Several methods are second names
 * for the same fields: getPath reads filePath, while getTotalSize and setVideoSize read and write
 * fileSize.
 */
package com.jb.zcamera.community.bean;

/**
 * A video post's download: its state (0 waiting, 1 loading, 2 done), file and sizes.
 */
public class CommunityVideoInfo implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String videoId;
    private String videoUrl;
    private String coverUrl;
    private String productId;
    /**
     * Starts at 0, the waiting state; setState takes any int and does not check that it is 0, 1 or
     * 2.
     */
    private int state;
    private String filePath;
    /**
     * The size the file should reach; both setFileSize and setVideoSize write it.
     */
    private long fileSize;
    /**
     * The amount fetched so far; with fileSize it gives progress, for example 512 of 2048 is a
     * quarter done. Nothing here keeps it at or below fileSize.
     */
    private long downloadedSize;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Same value as getFilePath.
     */
    public String getPath() {
        return filePath;
    }

    public long getTotalSize() {
        return fileSize;
    }

    /**
     * Writes fileSize, the same field setFileSize writes, so whichever of the two is called last
     * wins.
     */
    public void setVideoSize(long size) {
        this.fileSize = size;
    }

}
