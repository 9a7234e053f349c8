package com.jb.zcamera.pip.view;

import android.content.Context;

/**
 * Unit conversion of the PiP screens.
 */
public class PipDimensionUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
