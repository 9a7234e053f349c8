package com.jb.zcamera.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns controls to stay upright as the device turns.
 */
public class ViewRotationUtils {

    private static final long DURATION = 300;

    /** Animates a view's rotation from {@code from} to {@code to} degrees; no view, no turn. */
    public static void rotate(View view, float from, int to) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(DURATION);
        animator.start();
    }
}
