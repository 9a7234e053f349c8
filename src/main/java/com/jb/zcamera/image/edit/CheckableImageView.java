package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
    private Drawable normalBackground;
    private Drawable checkedBackground;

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

    /** The backgrounds for the unchecked and the checked state. */
    public void setThemeBackgroundDrawable(Drawable normal, Drawable checked) {
        normalBackground = normal;
        checkedBackground = checked;
        update();
    }

    /** Plain colour backgrounds for the unchecked and the checked state. */
    public void setThemeBackgroundColor(int normalColor, int checkedColor) {
        setThemeBackgroundDrawable(new ColorDrawable(normalColor), new ColorDrawable(checkedColor));
    }

    /** Tints the checked picture in the emphasis colour; the backgrounds stay as they are. */
    public void doColorUIChangeWithoutBg(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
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

    /** A tap checks it, as a tab of a group of choices. */
    @Override
    public boolean performClick() {
        setChecked(true);
        return super.performClick();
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
        Drawable background = checked && checkedBackground != null ? checkedBackground : normalBackground;
        if (background != null) {
            setBackgroundDrawable(background);
        }
        if (tinted && checked) {
            setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }
}
