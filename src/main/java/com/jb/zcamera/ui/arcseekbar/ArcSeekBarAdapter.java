package com.jb.zcamera.ui.arcseekbar;

/**
 * The steps of a parameter scale (white balance, ISO, exposure): each with its label and icon.
 */
public abstract class ArcSeekBarAdapter {

    /** One step of the scale. */
    public interface ArcSeekBarItem {
        int getIconId();

        String getLabel();
    }

    public abstract ArcSeekBarItem getItem(int index);

    public abstract int getCount();

    /** The number of marks drawn on the scale. */
    public abstract int getScaleCount();

    /** The index of the step with this label, or -1. */
    public int indexOf(String label) {
        for (int i = 0; i < getCount(); i++) {
            if (label != null && label.equals(getItem(i).getLabel())) {
                return i;
            }
        }
        return -1;
    }
}
