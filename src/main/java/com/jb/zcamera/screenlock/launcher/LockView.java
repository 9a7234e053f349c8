package com.jb.zcamera.screenlock.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the lock screen's theme view (the default theme's root view).
 */
public class LockView extends FrameLayout {

    public LockView(Context context) {
        super(context);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the view for a new lock: starts empty. */
    public void init() {
        removeAllViews();
    }
}
