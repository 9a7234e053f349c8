package com.jb.zcamera.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * Base of fragments drawn in the theme of their {@link CustomThemeActivity}: the host calls
 * {@link #refreshTheme()} and {@link #refreshThemeColor()} when the theme or the colours change.
 */
public class ThemeFragment extends Fragment {

    private CustomThemeActivity themeActivity() {
        return (CustomThemeActivity) getActivity();
    }

    /** The theme changed: restyle from the theme's drawables. */
    public void refreshTheme() {
    }

    /** The user's colours changed. */
    public void refreshThemeColor() {
    }

    public int getThemeColor() {
        return themeActivity().getPrimaryColor();
    }

    public int getThemeTextColor() {
        return themeActivity().getEmphasisColor();
    }

    public Drawable getThemeDrawable(int id) {
        return themeActivity().getThemeDrawable(id);
    }

    /** The theme's background {@code id}, or the app's {@code defaultId}. */
    public Drawable getThemeBackground(int id, int defaultId) {
        return themeActivity().getThemeDrawable(id, defaultId);
    }
}
