/*
 * Binds two SeekBars in the inflated layout to the corner rounding and spacing of the Activity's
 * CollageRelativeLayout. onFinishInflate first reads the layout's current values into the bars,
 * then attaches one shared listener that writes every change back. The theme callbacks tint both
 * bars in the emphasis colour.
 */
package com.jb.zcamera.image.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

/**
 * The classic collage's frame bar: a slider for the corner rounding and one for the spacing, 0
 * to 100, applied to the screen's classic collage as they move.
 */
public class ProgressBarView extends LinearLayout implements ThemeAware {

    private SeekBar roundSeekBar;
    private SeekBar distanceSeekBar;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        roundSeekBar = (SeekBar) findViewById(R.id.collage_round_seek);
        distanceSeekBar = (SeekBar) findViewById(R.id.collage_distance_seek);
        // The collage is looked up in the whole Activity, not in this bar. Without it the bars get
        // neither starting values nor a listener.
        final CollageRelativeLayout collage = (CollageRelativeLayout) ((Activity) getContext()).findViewById(R.id.x_);
        if (collage == null) {
            return;
        }
        // The bars are seeded before the listener is attached, so setting them does not write the
        // same values back into the collage.
        roundSeekBar.setProgress(collage.getRoundProgress());
        distanceSeekBar.setProgress(collage.getDistanceProgress());
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars and tells them apart by identity. fromUser is not
                // checked, so progress set from code reaches the collage too.
                if (seekBar == roundSeekBar) {
                    collage.setRoundProgress(progress);
                } else {
                    collage.setDistanceProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        roundSeekBar.setOnSeekBarChangeListener(listener);
        distanceSeekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        ColorStateList tint = ColorStateList.valueOf(emphasisColor);
        roundSeekBar.setProgressTintList(tint);
        roundSeekBar.setThumbTintList(tint);
        distanceSeekBar.setProgressTintList(tint);
        distanceSeekBar.setThumbTintList(tint);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
