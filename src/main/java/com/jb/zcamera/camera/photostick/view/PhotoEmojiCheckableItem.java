/*
 * Shows a checkable icon for one sticker package, loading the icon by package name and taking its
 * checked background from the hosting activity's theme. The Context must be a CustomThemeActivity,
 * because construction casts it to read theme colours.
 */
package com.jb.zcamera.camera.photostick.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

public class PhotoEmojiCheckableItem extends RelativeLayout implements ThemeAware {
    public CheckableImageView mIcon;

    private String pkgName;

    public PhotoEmojiCheckableItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cr, this, true);
        mIcon = (CheckableImageView) findViewById(R.id.qv);
        doThemeChanged(((CustomThemeActivity) getContext()).getPrimaryColor(),
                ((CustomThemeActivity) getContext()).getEmphasisColor());
    }

    public String getPackageName() {
        return pkgName;
    }

    public void setPackageName(String pkgName) {
        this.pkgName = pkgName;
        // Also swaps the icon, loading that package's drawable from the shared PhotoStickManager
        // instance.
        mIcon.setImageDrawable(PhotoStickManager.getInstance().getIconDrawable(getContext(), pkgName));
    }

    public void setPkgName(String pkgName) {
        // Records the name only; the icon keeps its current drawable.
        this.pkgName = pkgName;
    }

    public void setChecked(boolean checked) {
        mIcon.setChecked(checked);
    }

    @Override
    public void doColorUIChange(int dramaColor, int checkedColor) {
        mIcon.doColorUIChange(dramaColor, checkedColor);
    }
    
    public void doThemeChanged(int dramaColor, int checkedColor) {
        // Both arguments are ignored; the colour comes from the activity's theme lookup for the
        // checked background resource.
        mIcon.setThemeBackgroundColor(0, ((CustomThemeActivity) getContext()).getThemeColor(R.color.image_edit_checked_bg_color, R.color.accent_color));
    }
}
