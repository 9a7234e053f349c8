package com.jb.zcamera.image.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jb.zcamera.theme.CustomThemeActivity;

/**
 * A tool button of the editor: the theme's icon above its name.
 */
public class CustomTabButton extends TextView {

    public CustomTabButton(Context context) {
        this(context, null);
    }

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** Checked shows the button as selected. */
    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    /** A tap checks it: the tab of the mode it opens stays checked while the mode is open. */
    @Override
    public boolean performClick() {
        setChecked(true);
        return super.performClick();
    }

    /** The name in {@code color}, and in {@code selectedColor} while selected (0: the same). */
    public void setTextColor(int color, int selectedColor) {
        if (selectedColor == 0) {
            setTextColor(color);
        } else {
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{selectedColor, color}));
        }
    }

    /**
     * The theme's icon {@code resId} above the name, and its {@code selectedResId} while selected
     * (-1: none).
     */
    public void setThemeImageRes(int resId, int selectedResId) {
        CustomThemeActivity activity = (CustomThemeActivity) getContext();
        Drawable icon = activity.getThemeDrawable(resId);
        if (selectedResId != -1) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected}, activity.getThemeDrawable(selectedResId));
            states.addState(new int[]{}, icon);
            icon = states;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
