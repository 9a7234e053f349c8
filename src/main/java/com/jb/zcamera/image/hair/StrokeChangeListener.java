package com.jb.zcamera.image.hair;

/**
 * Told how many strokes the hair colour view holds, so undo and compare show only when any.
 */
public interface StrokeChangeListener {

    void onStrokeCountChanged(int size);
}
