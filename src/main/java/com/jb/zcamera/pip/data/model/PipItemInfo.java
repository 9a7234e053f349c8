package com.jb.zcamera.pip.data.model;

/**
 * A PiP template as listed in a category.
 */
public class PipItemInfo {

    public int id;
    public String name;
}
