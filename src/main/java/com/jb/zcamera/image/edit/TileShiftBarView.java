/*
 * The buttons, tagged 0 and 1, turn on linear or radial blur in the AdjustGPUImageView and request
 * a new frame. setmAdjustGPUImageView must come before init, which enables linear blur at once.
 * The strength from the seek bar is kept in blur; it starts at 50.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.ui.AdjustGPUImageView;

/**
 * The tilt-shift tool's bar: linear or radial blur; the inside seek bar sets its strength.
 */
public class TileShiftBarView extends LinearLayout implements View.OnClickListener {

    private static final String[] NAMES = {"Linear", "Radial"};

    private AdjustGPUImageView gpuImageView;
    private int blur = 50;

    public TileShiftBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAdjustGPUImageView(AdjustGPUImageView view) {
        gpuImageView = view;
    }

    /** Adds the two buttons and starts linear. */
    public void init() {
        BarButtons.addOnce(this, NAMES, this);
        gpuImageView.setTiltShiftEnable(true);
    }

    @Override
    public void onClick(View v) {
        // Tag 0 is Linear; any other tag enables the selective (radial) blur.
        if ((Integer) v.getTag() == 0) {
            gpuImageView.setTiltShiftEnable(true);
        } else {
            gpuImageView.setSelectiveBlurEnable(true);
        }
        gpuImageView.requestRender();
    }

    public void onProgressChange(int progress) {
        blur = progress;
        // Requests a new frame after each strength change.
        gpuImageView.requestRender();
    }

    public int getBlur() {
        return blur;
    }

    /** Blur off. */
    public void cancel() {
        // Turns both modes off and puts the strength back to its starting 50, ready for the next
        // open.
        gpuImageView.setTiltShiftEnable(false);
        gpuImageView.setSelectiveBlurEnable(false);
        blur = 50;
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
    }
}
