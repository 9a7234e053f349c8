/*
 * Builds a checkable tile whose inflated CheckableImageView shows an emoji package icon and takes
 * its checked background from the hosting CustomThemeActivity. setPackageName stores the name and
 * also fetches the icon drawable from EmojiManager, while setPkgName only stores the name. The
 * checked state and color changes are passed on to the inner icon view.
 */
package com.jb.zcamera.image.emoji;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

public class EmojiCheckableItem extends RelativeLayout implements ThemeAware {

    /**
     * Assigned in initView during construction, so it is non-null for every later call that
     * forwards to it.
     */
    public CheckableImageView mIcon;
    private String packageName;

    public EmojiCheckableItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cr, this, true);
        mIcon = (CheckableImageView) findViewById(R.id.qv);

        // Requires the Context to be a CustomThemeActivity; any other Context fails here with a
        // ClassCastException.
        doThemeChanged(
                ((CustomThemeActivity) getContext()).getPrimaryColor(),
                ((CustomThemeActivity) getContext()).getEmphasisColor());
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pkgName) {
        packageName = pkgName;
        this.mIcon.setImageDrawable(EmojiManager.getInstance().getSourceDrawable(getContext(), packageName));
    }

    public void setPkgName(String pkgName) {
        packageName = pkgName;
    }

    public void setChecked(boolean checked) {
        mIcon.setChecked(checked);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        mIcon.doColorUIChange(primaryColor, emphasisColor);
    }

    /**
     * Both arguments are ignored: the unchecked background is transparent and the checked one
     * comes from the activity's theme color for the checked-background resource, with the accent
     * color as the second argument.
     */
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        mIcon.setThemeBackgroundColor(Color.TRANSPARENT, ((CustomThemeActivity) getContext()).getThemeColor(R.color.image_edit_checked_bg_color, R.color.accent_color));
    }
}
