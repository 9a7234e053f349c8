package com.c.a.a;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for an outside pager library's page transformer (obfuscated name): pages away from the
 * centre shrink towards the given scale, the centred page shows at full size.
 */
public class c implements ViewPager.PageTransformer {

    private final float minScale;

    public c(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
