package com.jb.zcamera.pip.process.effect;

/**
 * What a PiP filter is applied to: the whole picture, the photo in the window, or the
 * background.
 */
public enum FilterTarget {
    BOTH, FORGROUND, BACKGROUND
}
