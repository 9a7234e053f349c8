package com.jb.zcamera.imagefilter.filter;

/**
 * Stand-in for the OpenGL filter of the app's image filter library, which cannot run under a JVM
 * test: a filter that leaves the picture as it is.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Frees the filter's GL program; the stand-in holds none. */
    public void destroy() {
    }
}
