package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.ui.AnimationCropImageView;

/**
 * The crop tool's bar: a button per aspect ratio (free, 1:1, 3:4, 4:3, 9:16, 16:9) that fixes
 * the crop window of the picture.
 */
public class CropBarView extends LinearLayout implements View.OnClickListener {

    private static final int[][] RATIOS = {{0, 0}, {1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};
    private static final String[] NAMES = {"Free", "1:1", "3:4", "4:3", "9:16", "16:9"};

    private AnimationCropImageView cropImageView;

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationCropImageView(AnimationCropImageView view) {
        cropImageView = view;
    }

    /** Adds the ratio buttons and starts free. */
    public void init() {
        BarButtons.addOnce(this, NAMES, this);
        selectRatio(0);
    }

    @Override
    public void onClick(View v) {
        selectRatio((Integer) v.getTag());
    }

    /** Fixes the crop window to ratio {@code index} of the list. */
    public void selectRatio(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (cropImageView != null) {
            cropImageView.setFixedAspectRatio(RATIOS[index][0], RATIOS[index][1]);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
    }
}
