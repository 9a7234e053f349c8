package com.jb.zcamera.image.emoji;

/**
 * Told when the sticker data finished loading, so a waiting dialog can go.
 */
public interface EmojiDismissListener {
    void onDismiss();
}
