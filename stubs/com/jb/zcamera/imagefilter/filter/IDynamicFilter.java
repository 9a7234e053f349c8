package com.jb.zcamera.imagefilter.filter;

/**
 * Stand-in for the OpenGL library's animated filter: one that redraws by itself while updates
 * are on.
 */
public interface IDynamicFilter {

    void setUpdateOn(boolean on);
}
