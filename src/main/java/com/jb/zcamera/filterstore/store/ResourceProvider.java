package com.jb.zcamera.filterstore.store;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jb.zcamera.CameraApp;

import java.util.HashMap;

/**
 * Gives the resources of another installed package (a theme or sticker app), kept once read.
 */
public class ResourceProvider {

    private static ResourceProvider sInstance;

    private final HashMap<String, Resources> cache = new HashMap<String, Resources>();

    public static synchronized ResourceProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceProvider();
        }
        return sInstance;
    }

    /** The package's resources, or null when it is not installed. */
    public synchronized Resources getPackageResources(String packageName) {
        Resources res = cache.get(packageName);
        if (res == null) {
            try {
                res = CameraApp.getApplication().getPackageManager().getResourcesForApplication(packageName);
                cache.put(packageName, res);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return res;
    }

    /** The resources of a package file on disk (a downloaded sticker pack), or null when unreadable. */
    public synchronized Resources getResources(String path, String packageName) {
        String key = packageName + "@" + path;
        Resources res = cache.get(key);
        if (res == null) {
            PackageManager pm = CameraApp.getApplication().getPackageManager();
            android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            try {
                res = pm.getResourcesForApplication(info.applicationInfo);
                cache.put(key, res);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return res;
    }
}
