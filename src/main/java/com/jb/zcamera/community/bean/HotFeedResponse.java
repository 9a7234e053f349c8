/*
 * Holds one page of hot posts as a serializable value: the page number, the page count and the
 * posts, with plain accessors.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * One page of the hot posts from the server.
 */
public class HotFeedResponse implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private int page;
    private int totalPages;
    /**
     * The page's hot posts, stored as the list reference given; null until set, so check before
     * iterating.
     */
    private ArrayList<HotPost> hotPosts;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<HotPost> getHotPosts() {
        return hotPosts;
    }

    public void setHotPosts(ArrayList<HotPost> hotPosts) {
        this.hotPosts = hotPosts;
    }
}
