/*
 * Builds a share-target view in code as a vertical layout with a square icon above a single-line,
 * centred name, both filled from an ItemData. Subclasses change only the icon's side by overriding
 * getIconSize, which the constructor reads as it adds the icon. ItemData carries the target's
 * package, activity, label and icon.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A share target on the share sheet: its icon over its name.
 */
public class ShareImageItem extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private ItemData itemData;

    public ShareImageItem(Context context) {
        this(context, null);
    }

    public ShareImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        // getIconSize runs inside the superclass constructor, so an override must not use the
        // subclass's own fields, which are not yet set.
        addView(iconView, new LayoutParams(getIconSize(), getIconSize()));
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The icon's side in pixels. */
    protected int getIconSize() {
        // Converts 48 density-independent pixels to pixels; for example, a density of 2.0 gives
        // 96.
        return Math.round(48 * getResources().getDisplayMetrics().density);
    }

    public void setItemData(ItemData data) {
        // The data is kept so getItemData can report which target this view shows; a null data
        // would throw on the next line.
        itemData = data;
        iconView.setImageDrawable(data.getIcon());
        nameView.setText(data.getName());
    }

    public ItemData getItemData() {
        return itemData;
    }

    /**
     * A target: an app's share activity, or one of the sheet's own entries (a null package for
     * "more", {@code "print_local"} for printing).
     */
    public static class ItemData {
        private final String packageName;
        private final String activityName;
        private final CharSequence name;
        private final Drawable icon;

        public ItemData(String packageName, String activityName, CharSequence name, Drawable icon) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.name = name;
            this.icon = icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivityName() {
            return activityName;
        }

        public CharSequence getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
