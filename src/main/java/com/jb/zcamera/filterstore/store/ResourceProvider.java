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
}
