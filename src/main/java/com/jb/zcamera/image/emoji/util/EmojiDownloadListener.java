package com.jb.zcamera.image.emoji.util;

/**
 * Hears one sticker pack download: its progress (0 to 100) and its end.
 */
public interface EmojiDownloadListener {

    void onProgress(int progress);

    void onFinish(boolean result);
}
