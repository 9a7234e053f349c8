package com.jb.zcamera.image.collage.util;

/**
 * Told by the collage views when a touch on a cell starts, and when it has ended with the
 * floating cover of a dragged cell gone.
 */
public interface CollageTouchListener {

    /** {@code true} while a cell is being touched or dragged, {@code false} once it is over. */
    void onStateChanged(boolean touching);
}
