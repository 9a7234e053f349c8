package com.jb.zcamera.store.util;

import android.graphics.drawable.Drawable;

/**
 * The picture of the store item the user just tapped, handed to the details screen so it shows at
 * once while the full picture loads. The details screen takes it and clears it.
 */
public class ClickImageCache {

    public static Drawable cachedImage;
}
