/*
 * Turns sticker drawables into bitmaps and caches them by package and name, so placing or listing
 * the same sticker again reuses one Bitmap object. loadBitmap serves a live cached bitmap or draws
 * the drawable into a new one. loadInto runs loadBitmap on the AsyncTask thread pool and hands the
 * result to the first ImageView found in the cell. Cache reads and writes therefore come from both
 * background threads and the caller's thread.
 */
package com.jb.zcamera.camera.photostick;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.zcamera.image.emoji.bean.EmojiItemData;

/**
 * Draws sticker drawables into bitmaps of their placing size, keeps recent ones, and fills the
 * icon of a sticker cell off the UI thread.
 */
public class EmojiBitmapLoader {

    /**
     * The limit is 4 MiB of pixel memory, not a count of entries, because sizeOf charges each
     * bitmap its byte count. For example, a 100x100 ARGB_8888 bitmap costs 40,000 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static String key(EmojiItemData data) {
        return data.getPackageName() + "/" + data.getName();
    }

    /** The sticker as a bitmap, drawn from {@code res}; null when it has no drawable. */
    public Bitmap loadBitmap(EmojiItemData data, Resources res) {
        Bitmap cached = cache.get(key(data));
        // A cached bitmap that was recycled elsewhere counts as a miss and is drawn again,
        // replacing the dead entry.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        if (res == null || data.getResId() == 0) {
            return null;
        }
        Drawable drawable = res.getDrawable(data.getResId());
        // Drawables with no intrinsic size report zero or less, so the item's own width and height
        // are used instead. If both are unusable, no bitmap is made.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : data.getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : data.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        cache.put(key(data), bitmap);
        return bitmap;
    }

    /** Loads the sticker into the cell's icon. */
    public void loadInto(final ViewGroup cell, final EmojiItemData data) {
        final Resources res = data.getResources() != null ? data.getResources() : cell.getResources();
        final ImageView icon = findIcon(cell);
        if (icon == null) {
            return;
        }
        // The tag marks which sticker this icon is waiting for. A cell reused for another sticker
        // before the load ends gets a new tag, and the stale result is then dropped in
        // onPostExecute.
        icon.setTag(key(data));
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(data, res);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (key(data).equals(icon.getTag())) {
                    icon.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Searches depth-first in child order and returns the first ImageView met, so a cell with
     * several images gets its first one filled.
     */
    private static ImageView findIcon(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView found = findIcon((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void release() {
        clearCache();
    }
}
