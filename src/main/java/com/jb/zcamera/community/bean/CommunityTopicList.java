/*
 * Holds one page of topics as a serializable value. The page number can be read as the page or as
 * the current page, and both getters read one field.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * One page of topics from the server.
 */
public class CommunityTopicList implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private int page;
    private int totalPages;
    /**
     * The page's topics, stored as the list reference given; null until set.
     */
    private ArrayList<TopicInfo> topics;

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

    public ArrayList<TopicInfo> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<TopicInfo> topics) {
        this.topics = topics;
    }

    /**
     * Same value as getPage; setPage is the only way to change it.
     */
    public int getCurrentPage() {
        return page;
    }

}
