package com.jb.zcamera.filterstore.store;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.sticker.LocalStickerBean;
import com.jb.zcamera.filterstore.theme.ResourceTheme;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a theme app's drawables by name, off the UI thread, into image views. A view shows the
 * drawable only while its tag is still that name, since list views reuse their cells.
 */
public class ThemeIconLoader {

    private final String packageName;
    /** The package file of a downloaded sticker pack, or null for an installed app. */
    private final String sourcePath;
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public ThemeIconLoader(ResourceTheme theme) {
        packageName = theme.getPackageName();
        sourcePath = null;
    }

    /** A sticker pack's drawables: from its app, or from its downloaded package file. */
    public ThemeIconLoader(LocalStickerBean sticker) {
        packageName = sticker.getPackageName();
        sourcePath = sticker.isMode(1) ? sticker.getFilePath() : null;
    }

    public void loadIcon(final ImageView view, final String name) {
        Drawable cached = cache.get(name);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        view.setImageDrawable(null);
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Resources res = sourcePath == null ? ResourceProvider.getInstance().getPackageResources(packageName)
                        : ResourceProvider.getInstance().getResources(sourcePath, packageName);
                if (res == null) {
                    return;
                }
                int id = res.getIdentifier(name, "drawable", packageName);
                if (id == 0) {
                    return;
                }
                final Drawable drawable = res.getDrawable(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executor == null) {
                            return;
                        }
                        cache.put(name, drawable);
                        if (name.equals(view.getTag())) {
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
