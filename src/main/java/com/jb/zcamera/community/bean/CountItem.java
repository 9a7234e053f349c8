package com.jb.zcamera.community.bean;

/**
 * A count on a user's page: its id (1001 posts, 1002 likes) and its value.
 */
public class CountItem implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return count;
    }

}
