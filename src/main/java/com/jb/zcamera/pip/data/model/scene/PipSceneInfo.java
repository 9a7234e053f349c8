package com.jb.zcamera.pip.data.model.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A PiP scene: a picture of {@link #sceneSize} whose window {@link #pipRect} shows the photo
 * through a mask, under a cover drawn over everything. Its art comes from a template zip (entries
 * {@code cover.png} and {@code mask.png}) or, for the built-in scene, from the app's drawables; or
 * it is the store entry of a scene list. Every bitmap getter decodes a new bitmap.
 */
public class PipSceneInfo {

    /** The scene's id in a list: its package name. */
    public String sceneId;
    public String packageName;
    public Point sceneSize;
    public Rect pipRect;
    private final String name;
    private final File zip;
    private final int coverResId;
    private final boolean storeEntry;

    private PipSceneInfo(String packageName, String name, Point sceneSize, Rect pipRect, File zip, int coverResId,
                         boolean storeEntry) {
        this.sceneId = packageName;
        this.packageName = packageName;
        this.name = name;
        this.sceneSize = sceneSize;
        this.pipRect = pipRect;
        this.zip = zip;
        this.coverResId = coverResId;
        this.storeEntry = storeEntry;
    }

    /** A scene read from a template zip. */
    public static PipSceneInfo fromZip(String packageName, String name, Point sceneSize, Rect pipRect, File zip) {
        return new PipSceneInfo(packageName, name, sceneSize, pipRect, zip, 0, false);
    }

    /** A scene built into the app: its cover is a drawable, its window fully open. */
    public static PipSceneInfo builtIn(String packageName, String name, Point sceneSize, Rect pipRect, int coverResId) {
        return new PipSceneInfo(packageName, name, sceneSize, pipRect, null, coverResId, false);
    }

    /** The item of a scene list that opens the store. */
    public static PipSceneInfo storeEntry(String name, int iconResId) {
        return new PipSceneInfo("pip_store", name, new Point(1, 1), new Rect(0, 0, 1, 1), null, iconResId, true);
    }

    public String getKey() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isStoreEntry() {
        return storeEntry;
    }

    /** The store entry's icon, or 0. */
    public int getIconResId() {
        return storeEntry ? coverResId : 0;
    }

    /** The size of the background behind the window: the whole scene. */
    public Point getBackgroundSize() {
        return sceneSize;
    }

    /** Where the mask sits in the scene. */
    public Rect getMaskInfo() {
        return pipRect;
    }

    /** The art over the picture, as big as the scene. */
    public Bitmap getCoverBitmap(Context context) {
        if (storeEntry) {
            return null;
        }
        if (zip != null) {
            return readEntry("cover.png");
        }
        Bitmap cover = Bitmap.createBitmap(sceneSize.x, sceneSize.y, Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getResources().getDrawable(coverResId);
        drawable.setBounds(0, 0, sceneSize.x, sceneSize.y);
        drawable.draw(new Canvas(cover));
        return cover;
    }

    /** The camera draws the scene's cover over its preview. */
    public Bitmap getForeBitmap(Context context) {
        return getCoverBitmap(context);
    }

    /** The window's shape, as big as {@link #pipRect}: opaque where the photo shows. */
    public Bitmap getMaskBitmap(Context context) {
        if (storeEntry) {
            return null;
        }
        if (zip != null) {
            return readEntry("mask.png");
        }
        Bitmap mask = Bitmap.createBitmap(pipRect.width(), pipRect.height(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        return mask;
    }

    private Bitmap readEntry(String entryName) {
        ZipFile file = null;
        try {
            file = new ZipFile(zip);
            ZipEntry entry = file.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            InputStream in = file.getInputStream(entry);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // nothing left to free
                }
            }
        }
    }
}
