package com.jb.zcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button with several states, each with its image (flash modes, timer delays); the owner sets
 * the state.
 */
public class MultiToggleImageButton extends ImageButton {

    private int[] imageIds = new int[0];
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The images of the states, by state. */
    public void overrideImageIds(int[] ids) {
        imageIds = ids;
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        if (state >= 0 && state < imageIds.length) {
            setImageResource(imageIds[state]);
        }
    }

    public int getState() {
        return state;
    }
}
