package com.jb.zcamera.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch, coloured with the user's theme colours: the emphasis colour when on.
 */
public class CustomSwitchCompat extends SwitchCompat {

    private OnCheckedChangeListener listener;

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state; {@code notify} false leaves the listener untold. */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(listener);
        }
    }

    /** Recolours the switch: the emphasis colour when on, grey when off. */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{emphasisColor, 0xFFF1F1F1}));
        setTrackTintList(new ColorStateList(states, new int[]{emphasisColor & 0x80FFFFFF, 0x42000000}));
    }

    /** The theme changed: same colouring from the theme's colours. */
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
