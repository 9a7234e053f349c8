/*
 * Covers are resolved on one background thread. The package's resources come from
 * ResourceProvider, and the first preview name is looked up as a drawable. Each cover is cached by
 * package name once it posts back to the main thread. release stops the thread and empties the
 * cache, after which loadImage only serves nothing.
 */
package com.jb.zcamera.filterstore.store;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.theme.ResourceTheme;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the covers of the store's local items (a theme app's first preview drawable) off the UI
 * thread. A cell shows a cover only while its tag is still that item, since grids reuse cells.
 */
public class ImageLoader {

    /**
     * Written only inside runnables posted to the main looper; a cache hit skips the background
     * work entirely.
     */
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so covers resolve one at a time in request order; release sets it to null.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void loadImage(final ImageView view, final ResourceTheme theme) {
        final String packageName = theme.getPackageName();
        Drawable cached = cache.get(packageName);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        final String[] previews = theme.getPreviewUrls();
        // A theme with no preview names has no cover to load, and nothing is scheduled after
        // release.
        if (executor == null || previews == null || previews.length == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Resources res = ResourceProvider.getInstance().getPackageResources(packageName);
                // getIdentifier gives 0 for a missing name, the same value used here when the
                // package is not installed.
                int id = res == null ? 0 : res.getIdentifier(previews[0], "drawable", packageName);
                if (id == 0) {
                    return;
                }
                final Drawable drawable = res.getDrawable(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after release is dropped, so it neither refills
                        // the cache nor touches a view.
                        if (executor == null) {
                            return;
                        }
                        cache.put(packageName, drawable);
                        // The cover is cached either way, but it is shown only if the view still
                        // belongs to this theme.
                        if (view.getTag() == theme) {
                            view.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        cache.clear();
    }
}
