package com.jb.zcamera.image.compose;

/**
 * Told of the gestures on a sticker canvas: a two-finger pinch (with the scale reached), the end
 * of any gesture, and whether there is anything to save.
 */
public interface ComposeListener {
    void onPinchBegin(float scale);

    void onPinchChange(float scale);

    void onPinchEnd(float scale);

    void onGestureIdle();

    void onEditStateChanged(boolean needSave);
}
