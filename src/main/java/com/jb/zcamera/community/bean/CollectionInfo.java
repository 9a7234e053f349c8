/*
 * Holds one page of a user's posts, and the counts for the user's page, as a serializable value.
 * The page number can be read as the page or as the current page, and both getters return the same
 * field.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * One page of a user's posts with the counts shown on the user's page.
 */
public class CollectionInfo implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int page;
    private int totalPages;
    private ArrayList<Post> posts;
    /**
     * The counts for the page, stored as the list reference given; null until set.
     */
    private ArrayList<CountItem> countItems;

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

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }

    public ArrayList<CountItem> getCountItems() {
        return countItems;
    }

    public void setCountItems(ArrayList<CountItem> countItems) {
        this.countItems = countItems;
    }

    /**
     * Returns the same field as getPage, so the two always agree; the only setter for it is
     * setPage.
     */
    public int getCurrentPage() {
        return page;
    }

}
