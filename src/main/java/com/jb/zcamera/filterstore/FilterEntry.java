package com.jb.zcamera.filterstore;

import java.io.Serializable;

/**
 * One entry of a store module's list: the filter or PiP template it shows.
 */
public class FilterEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ContentInfo contentInfo;

    public FilterEntry(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }
}
