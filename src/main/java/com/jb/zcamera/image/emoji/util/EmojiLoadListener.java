package com.jb.zcamera.image.emoji.util;

/**
 * Told when a sticker pack download ends.
 */
public interface EmojiLoadListener {
    void onEmojiLoaded(boolean isSuccess);
}
