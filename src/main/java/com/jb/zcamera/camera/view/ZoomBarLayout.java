package com.jb.zcamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jb.zcamera.ui.MySeekBar;

/**
 * The camera's zoom bar: a seek bar whose portion is the zoom, 0 none to 1 the most.
 */
public class ZoomBarLayout extends FrameLayout {

    private final MySeekBar seekBar;

    public ZoomBarLayout(Context context) {
        this(context, null);
    }

    public ZoomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new MySeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSeekBarChangeListener(MySeekBar.SeekBarListener listener) {
        seekBar.setSeekBarListener(listener);
    }

    /** Shows a zoom set elsewhere (pinch, keys): a portion 0..1 of the largest zoom. */
    public void updateOffsetByPercent(float percent) {
        seekBar.setPortion(percent);
    }

    public boolean isTouch() {
        return seekBar.isTouch();
    }
}
