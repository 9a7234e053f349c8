package com.jb.zcamera.filterstore.utils;

import android.content.Context;

import com.jb.zcamera.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Lists fetched from the server, kept on disk so a screen can show the last ones before the
 * network answers: one file per key in the app's cache folder, holding a serialized object.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    private static CacheManager sInstance;

    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "objects");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new CacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private File file(String key) {
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** Keeps the object under the key, replacing what was kept; it must be Serializable. */
    public synchronized void putObject(String key, Object value) {
        File target = file(key);
        if (value == null) {
            target.delete();
            return;
        }
        File part = new File(target.getPath() + ".part");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part))) {
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            DebugLog.error(TAG, "cannot cache " + key + ": " + e);
            part.delete();
            return;
        }
        part.renameTo(target);
    }

    /** The object kept under the key, or null when there is none or it cannot be read. */
    public synchronized Object getObject(String key) {
        File source = file(key);
        if (!source.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(source))) {
            return in.readObject();
        } catch (Exception e) {
            DebugLog.error(TAG, "cannot read cache " + key + ": " + e);
            return null;
        }
    }
}
