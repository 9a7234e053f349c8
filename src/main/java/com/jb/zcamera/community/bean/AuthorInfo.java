/*
 * Holds one page of the likes a user received as a serializable value: the user's id and name, the
 * page number, the page count and that page's messages. Each field has one getter and one setter,
 * with no checks, and the list is stored as the reference it was given.
 */
package com.jb.zcamera.community.bean;

import java.util.ArrayList;

/**
 * One page of the likes a user received, with that user's id and name.
 */
public class AuthorInfo implements java.io.Serializable {

    /**
     * Fixed so that saved instances still load after compatible field changes; changing it makes
     * earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int currentPage;
    private int pageCount;
    /**
     * The same list object is stored and returned, so changes made through either side show up
     * here; it is null until set.
     */
    private ArrayList<CommunityMessage> messages;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<CommunityMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<CommunityMessage> messages) {
        this.messages = messages;
    }
}
