package com.jb.zcamera.imagefilter.core;

/**
 * Stand-in for the filter library's scale modes (OpenGL library, no GL under a JVM test).
 */
public enum ScaleMode {
    CENTER_INSIDE, CENTER_CROP
}
