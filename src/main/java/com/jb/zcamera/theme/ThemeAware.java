package com.jb.zcamera.theme;

import android.content.Intent;

/**
 * A view that redraws itself in the user's primary and emphasis colours. Tool bars that open
 * other screens (the store, a purchase) also hear their results through their activity.
 */
public interface ThemeAware {

    void doColorUIChange(int primaryColor, int emphasisColor);

    /** A result of a screen this view opened; nothing to do by default. */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
