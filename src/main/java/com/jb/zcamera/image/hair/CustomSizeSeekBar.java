package com.jb.zcamera.image.hair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar that sets the hair brush size.
 */
public class CustomSizeSeekBar extends SeekBar {

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
