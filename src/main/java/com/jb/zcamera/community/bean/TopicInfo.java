package com.jb.zcamera.community.bean;

/**
 * A topic as the topic lists give it; the topic page reads it as a {@link Topic}.
 */
public class TopicInfo extends Topic {

    private static final long serialVersionUID = 1L;
}
