package com.jb.zcamera.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

/**
 * The store button put beside a filter list (type 1) or a PiP scene list (type 4) when the store
 * entrance sits outside the list, with a "new" dot until the user first opens the store from it.
 */
public class FilterBarHelper {

    private static final String PREFS = "filter_bar_helper";

    private final CustomThemeActivity activity;
    private final int type;
    private ImageView storeButton;
    private View guideDot;

    public FilterBarHelper(CustomThemeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Adds the store button at the left of {@code container} and moves {@code list} to its right.
     */
    public void setupStoreEntrance(RelativeLayout container, View list, View.OnClickListener listener) {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.dz);
        storeButton = new ImageView(activity);
        storeButton.setId(R.id.store_entrance);
        storeButton.setScaleType(ImageView.ScaleType.CENTER);
        storeButton.setImageResource(R.drawable.image_edit_filter_store_selector_b);
        storeButton.setOnClickListener(listener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(storeButton, lp);

        RelativeLayout.LayoutParams listLp = (RelativeLayout.LayoutParams) list.getLayoutParams();
        listLp.addRule(RelativeLayout.RIGHT_OF, R.id.store_entrance);
        list.setLayoutParams(listLp);

        if (!prefs().getBoolean(guideKey(), false)) {
            int dot = size / 6;
            guideDot = new View(activity);
            guideDot.setBackgroundResource(R.drawable.store_new_dot);
            RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(dot, dot);
            dotLp.addRule(RelativeLayout.ALIGN_TOP, R.id.store_entrance);
            dotLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.store_entrance);
            container.addView(guideDot, dotLp);
        }
        container.setVisibility(View.VISIBLE);
        doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
    }

    /** The user went to the store: the "new" dot goes for good. */
    public void dismissGuide() {
        prefs().edit().putBoolean(guideKey(), true).apply();
        if (guideDot != null) {
            guideDot.setVisibility(View.GONE);
        }
    }

    /** The "new" dot shows. */
    public boolean isNewFlagShown() {
        return guideDot != null && guideDot.getVisibility() == View.VISIBLE;
    }

    /** Shows the "new" dot if hidden, hides it if shown. */
    public void updateNewFlag() {
        if (guideDot != null) {
            guideDot.setVisibility(isNewFlagShown() ? View.GONE : View.VISIBLE);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        if (storeButton != null) {
            storeButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        }
    }

    private String guideKey() {
        return "store_guide_dismissed_" + type;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
