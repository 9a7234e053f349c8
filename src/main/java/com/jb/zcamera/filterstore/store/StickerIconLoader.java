/*
 * Icon loader for "my stickers". loadIcon serves a cached drawable at once; otherwise it clears
 * the view and reads the icon on one background thread. The result is posted back to the main
 * thread and applied only if the view's tag is still the same sticker. A file that yields no icon
 * makes the view fetch the pack's icon address instead. clearCache stops the thread, and after
 * that, views are only cleared.
 */
package com.jb.zcamera.filterstore.store;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.sticker.LocalStickerBean;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the icons of "my stickers", off the UI thread: a sticker app's launcher icon, or the
 * icon.png inside a downloaded pack's file (its icon address when the file has none). A view
 * shows the icon only while its tag is still that pack, since list views reuse their rows.
 */
public class StickerIconLoader {

    /**
     * Holds only icons read from the device, keyed by package name; the address fallback is never
     * cached, so it is read again next time.
     */
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void loadIcon(final KPNetworkImageView view, final LocalStickerBean sticker) {
        final String key = sticker.getPackageName();
        Drawable cached = cache.get(key);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        // A reused row would otherwise keep showing the previous pack's icon while this one loads.
        view.setImageDrawable(null);
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = readIcon(sticker);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results that arrive after clearCache or after the row was rebound
                        // to another sticker.
                        if (executor == null || view.getTag() != sticker) {
                            return;
                        }
                        if (drawable != null) {
                            cache.put(key, drawable);
                            view.setImageDrawable(drawable);
                        } else if (sticker.getIcon() != null) {
                            view.setImageUrl(sticker.getIcon());
                        }
                    }
                });
            }
        });
    }

    private static Drawable readIcon(LocalStickerBean sticker) {
        // Mode 1 is a downloaded pack file; every other mode is treated as an installed sticker
        // app.
        if (sticker.isMode(1)) {
            // A missing file gives null here without trying the app icon, so the address fallback
            // follows.
            if (!sticker.isLocalFileExists()) {
                return null;
            }
            try {
                ZipFile zip = new ZipFile(sticker.getFilePath());
                try {
                    // Only an entry named icon.png at the root of the archive is looked for.
                    ZipEntry entry = zip.getEntry("icon.png");
                    if (entry == null) {
                        return null;
                    }
                    InputStream in = zip.getInputStream(entry);
                    try {
                        return new BitmapDrawable(CameraApp.getApplication().getResources(), BitmapFactory.decodeStream(in));
                    } finally {
                        // Nested finally blocks close the entry stream first and then the archive,
                        // even when decoding throws.
                        in.close();
                    }
                } finally {
                    zip.close();
                }
            } catch (java.io.IOException e) {
                return null;
            }
        }
        try {
            // The launcher icon comes from the package manager; an uninstalled package gives null.
            return CameraApp.getApplication().getPackageManager().getApplicationIcon(sticker.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Any queued reads are discarded with the executor; later loadIcon calls find an empty cache
     * and load nothing.
     */
    public void clearCache() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        cache.clear();
    }
}
