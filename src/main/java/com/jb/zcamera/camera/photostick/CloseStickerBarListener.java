package com.jb.zcamera.camera.photostick;

/**
 * Asked to close the sticker bar (the canvas was tapped outside its stickers).
 */
public interface CloseStickerBarListener {
    void onCloseRequested();
}
