package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.ui.AdjustGPUImageView;

/**
 * The adjust tool's bar: brightness, contrast, saturation, temperature and sharpness. The inside
 * seek bar sets the chosen one (0 to 100, 50 is neutral); the values feed the preview.
 */
public class AdjustBarView extends LinearLayout implements View.OnClickListener {

    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int TEMPERATURE = 3;
    public static final int SHARPNESS = 4;
    private static final String[] NAMES = {"Brightness", "Contrast", "Saturation", "Temperature", "Sharpness"};

    private final int[] values = new int[NAMES.length];
    private AdjustGPUImageView gpuImageView;
    private int current = BRIGHTNESS;
    private int primaryColor;
    private int emphasisColor;

    public AdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAdjustGPUImageView(AdjustGPUImageView view) {
        gpuImageView = view;
    }

    /** Adds a button per adjustment and resets them all. */
    public void init() {
        BarButtons.addOnce(this, NAMES, this);
        cancelFilter();
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    /** Chooses the adjustment the seek bar sets. */
    public void select(int type) {
        current = type;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == type);
        }
        ((AbsMediaEditActivity) getContext()).showInsideBottomBarWithProgress(values[type], emphasisColor);
    }

    public void onProgressChange(int progress) {
        values[current] = progress;
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    public int getValue(int type) {
        return values[type];
    }

    /** Every adjustment back to neutral, no filter on the preview. */
    public void cancelFilter() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 50;
        }
        current = BRIGHTNESS;
        if (gpuImageView != null) {
            gpuImageView.setFilter(null);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.primaryColor = primaryColor;
        this.emphasisColor = emphasisColor;
        setBackgroundColor(primaryColor);
    }
}
