package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A share target in the share sheet's grid: a smaller icon over its name.
 */
public class ShareImageLittleItem extends ShareImageItem {

    public ShareImageLittleItem(Context context) {
        super(context);
    }

    public ShareImageLittleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getIconSize() {
        return Math.round(40 * getResources().getDisplayMetrics().density);
    }
}
