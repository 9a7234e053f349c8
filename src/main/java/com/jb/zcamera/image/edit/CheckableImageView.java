package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.jb.zcamera.theme.ThemeAware;

/**
 * An image button that is checked or not: it shows the theme's checked picture while checked,
 * else its normal one, tinted in the emphasis colour under the default theme.
 */
public class CheckableImageView extends ImageView implements Checkable, ThemeAware {

    private boolean checked;
    private Drawable normalDrawable;
    private Drawable checkedDrawable;
    private int emphasisColor;
    private boolean tinted;
    private boolean hasBackground;
    private int normalBackground;
    private int checkedBackground;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pictures for the unchecked and the checked state. */
    public void setThemeImageDrawable(Drawable normal, Drawable checked) {
        normalDrawable = normal;
        checkedDrawable = checked;
        tinted = false;
        update();
    }

    /** Background colours for the unchecked and the checked state. */
    public void setThemeBackgroundColor(int normal, int checked) {
        normalBackground = normal;
        checkedBackground = checked;
        hasBackground = true;
        update();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        tinted = true;
        update();
    }

    private void update() {
        Drawable drawable = checked && checkedDrawable != null ? checkedDrawable : normalDrawable;
        if (drawable != null) {
            setImageDrawable(drawable);
        }
        if (hasBackground) {
            setBackgroundColor(checked ? checkedBackground : normalBackground);
        }
        if (tinted && checked) {
            setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }
}
