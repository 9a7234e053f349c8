package com.jb.zcamera.extra.bean;

/**
 * A store item as the "my items" pages and the theme store hold it.
 */
public class ExtraBean extends StoreItem {

    private static final long serialVersionUID = 1L;
}
