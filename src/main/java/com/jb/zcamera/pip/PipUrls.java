package com.jb.zcamera.pip;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thumbnails of the PiP templates, by package: filled as the store lists its templates, read
 * for the templates the user keeps on this device.
 */
public class PipUrls {

    public static final Map<String, String> THUMB_URLS = new ConcurrentHashMap<String, String>();
}
