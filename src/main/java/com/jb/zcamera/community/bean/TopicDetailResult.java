/*
 * Holds a topic with one page of its posts as a serializable value; currentPage and totalPages
 * describe the pages of that list only.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * A topic with one page of its posts (or of its winners).
 */
public class TopicDetailResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized with the result, so the Topic, its banner included, is written with it.
     */
    private Topic topic;
    private int currentPage;
    private int totalPages;
    /**
     * The posts, stored as the list reference given; null until set.
     */
    private ArrayList<Post> list;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<Post> getList() {
        return list;
    }

    public void setList(ArrayList<Post> list) {
        this.list = list;
    }
}
