package com.jb.zcamera.screenlock.defaulttheme;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the lock screen's slide hints.
 */
public class SlideAnimations {

    /** Lifts the content by {@code offset} px and lets it fall back once, in {@code duration} ms. */
    public static Animation createHintAnimation(int offset, int duration) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offset);
        animation.setDuration(duration);
        animation.setInterpolator(new CycleInterpolator(0.5f));
        return animation;
    }
}
