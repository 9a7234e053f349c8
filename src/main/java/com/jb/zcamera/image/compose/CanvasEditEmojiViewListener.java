package com.jb.zcamera.image.compose;

/**
 * What the sticker canvas tells its bar: whether it holds unsaved stickers, and a sticker drag.
 */
public interface CanvasEditEmojiViewListener {

    void onNeedSaveChanged(boolean needSave);

    void onStart();

    void onMoveX(float x);

    void onMoveY(float y);

    void onMoveEnd(float y);
}
