package com.jb.zcamera.camera.photostick.model;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.emoji.source.EmojiData;

/**
 * A server photo sticker pack in the sticker panel: a page that offers it. It is locked until
 * bought (recorded through {@link #setDownloaded(boolean)}).
 */
public class PhotoStickerSource extends EmojiData {

    private final PhotoSticker sticker;

    public PhotoStickerSource(String id, PhotoSticker sticker) {
        super(CameraApp.getApplication(), id);
        this.sticker = sticker;
        loaded = true;
    }

    public PhotoSticker getSticker() {
        return sticker;
    }

    /** The editor's name for {@link #getSticker()}. */
    public PhotoSticker getPhotoSticker() {
        return sticker;
    }

    @Override
    public String getIcon() {
        return sticker.getIcon();
    }

    @Override
    public String getTitle() {
        return sticker.getName();
    }

    @Override
    public boolean isFree() {
        return isDownloaded();
    }
}
