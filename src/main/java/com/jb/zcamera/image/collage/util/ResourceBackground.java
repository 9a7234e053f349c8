/*
 * Holds a drawable resource id as a collage background and loads the drawable from the passed
 * context's resources on each getDrawable call, so no context is kept.
 */
package com.jb.zcamera.image.collage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A background drawn from one of the app's drawables.
 */
public class ResourceBackground implements BackgroundItem {

    private final int resourceId;

    public ResourceBackground(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(resourceId);
    }
}
