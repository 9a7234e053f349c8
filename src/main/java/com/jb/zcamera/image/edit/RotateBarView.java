/*
 * onClick reads each button's tag as an Integer and matches it against LEFT to FLIP_V, so tag i
 * must belong to the button named NAMES[i]. Any tag past the first three flips vertically.
 * setRotationImageView must come before the first tap; only restore tolerates its absence.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.image.rotate.RotationImageView;

/**
 * The rotate tool's bar: turn left, turn right, flip horizontally, flip vertically.
 */
public class RotateBarView extends LinearLayout implements View.OnClickListener {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int FLIP_H = 2;
    public static final int FLIP_V = 3;
    private static final String[] NAMES = {"Left", "Right", "Flip H", "Flip V"};

    private RotationImageView rotationImageView;

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationImageView(RotationImageView view) {
        rotationImageView = view;
    }

    /** Adds the four buttons. */
    public void init() {
        BarButtons.addOnce(this, NAMES, this);
    }

    @Override
    public void onClick(View v) {
        int action = (Integer) v.getTag();
        if (action == LEFT) {
            // The boolean picks the direction: false for the Left button, true for Right.
            rotationImageView.rotate(false);
        } else if (action == RIGHT) {
            rotationImageView.rotate(true);
        } else if (action == FLIP_H) {
            rotationImageView.flipHorizontal();
        } else {
            rotationImageView.flipVertical();
        }
    }

    /** Back to the picture as it came. */
    public void restore() {
        // Does nothing while no rotation view is set.
        if (rotationImageView != null) {
            rotationImageView.restore();
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
    }
}
