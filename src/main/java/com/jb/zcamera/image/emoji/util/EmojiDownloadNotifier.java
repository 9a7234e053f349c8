package com.jb.zcamera.image.emoji.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the end of sticker pack downloads to the screens listening.
 */
public class EmojiDownloadNotifier {

    /** A running download that reports its end. */
    public interface DownloadTask {
        void addLoadListener(EmojiLoadListener listener);
    }

    private static final List<EmojiLoadListener> listeners = new ArrayList<EmojiLoadListener>();

    public static synchronized void addListener(EmojiLoadListener listener) {
        listeners.add(listener);
    }

    public static synchronized void notifyLoaded(boolean success) {
        for (EmojiLoadListener l : new ArrayList<EmojiLoadListener>(listeners)) {
            l.onEmojiLoaded(success);
        }
    }

    /** Forgets every listener (the camera screen is gone). */
    public static synchronized void release() {
        listeners.clear();
    }
}
