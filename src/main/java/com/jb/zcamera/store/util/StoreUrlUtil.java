package com.jb.zcamera.store.util;

/**
 * Addresses of the app's server. The base address is one setting for every request the app makes:
 * the system property {@value #SERVER_PROPERTY}, or {@value #DEFAULT_SERVER} on this machine when
 * it is not set.
 */
public class StoreUrlUtil {

    public static final String SERVER_PROPERTY = "zcamera.server";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (url == null || url.length() == 0) {
            url = DEFAULT_SERVER;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The full address of a request path such as "/store/modules". */
    public static String getUrl(String path) {
        return getServerUrl() + path;
    }
}
