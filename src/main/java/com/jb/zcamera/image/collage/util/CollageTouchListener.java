package com.jb.zcamera.image.collage.util;

/**
 * Told by the collage views when a touch on a cell starts or ends, and when the floating cover
 * of a dragged cell has gone.
 */
public interface CollageTouchListener {

    /** {@code true} while a cell is being touched or dragged, {@code false} once it is let go. */
    void onStateChanged(boolean touching);

    /** The floating cover was shown ({@code true}) or has finished hiding ({@code false}). */
    void onCoverShowChanged(boolean shown);
}
