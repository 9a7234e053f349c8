package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        if (getChildCount() == 0) {
            for (int i = 0; i < NAMES.length; i++) {
                TextView button = new TextView(getContext());
                button.setText(NAMES[i]);
                button.setTag(i);
                button.setPadding(16, 16, 16, 16);
                button.setOnClickListener(this);
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        gpuImageView.setTiltShiftEnable(true);
    }

    @Override
    public void onClick(View v) {
        if ((Integer) v.getTag() == 0) {
            gpuImageView.setTiltShiftEnable(true);
        } else {
            gpuImageView.setSelectiveBlurEnable(true);
        }
        gpuImageView.requestRender();
    }

    public void onProgressChange(int progress) {
        blur = progress;
        gpuImageView.requestRender();
    }

    public int getBlur() {
        return blur;
    }

    /** Blur off. */
    public void cancel() {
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
