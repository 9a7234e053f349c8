package com.jb.zcamera.community.bean;

/**
 * Posted on EventBus between the community screens. Types: 2001 signed in, 2002 a post changed
 * (liked or unliked), 2003 red dot, 2004 preview page, 2005 published, 2006 deleted, 2007 video
 * refreshed, 2008 image loaded.
 */
public class CommunityEvent {

    private int type;
    private Post post;
    private int position;
    private int source;
    private Object extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventId() {
        return type;
    }

    public void setEventType(int type) {
        this.type = type;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Which list the change came from. */
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
