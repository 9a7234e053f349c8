/*
 * Shows a gallery entry's thumbnail as a square cell. bind stores the bean, starts loading the
 * image from the bean's path and turn, then sets the cell's tint from the bean's state. Call
 * updateChecked again after the bean's checked flag changes, so the tint matches it.
 */
package com.jb.zcamera.gallery.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.jb.zcamera.gallery.util.ImageLoader;
import com.jb.zcamera.image.MediaTypes;

/**
 * One square cell of a gallery page: the item's thumbnail, dimmed while it is checked.
 */
public class GalleryItem extends ImageView {

    private static final int CHECKED_TINT = 0x663f51b5;
    private static final int VIDEO_TINT = 0x33000000;

    private ThumbnailBean bean;

    public GalleryItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.DKGRAY);
    }

    public void bind(ThumbnailBean bean) {
        this.bean = bean;
        ImageLoader.getInstance().loadImage(bean.getPath(), bean.getDegree(), this, true);
        updateChecked();
    }

    public ThumbnailBean getBean() {
        return bean;
    }

    /**
     * Checked wins over video: a checked video gets the checked tint, an unchecked video gets the
     * video tint, and anything else gets no filter.
     */
    public void updateChecked() {
        if (bean.isChecked()) {
            setForegroundCompat(CHECKED_TINT);
        } else if (MediaTypes.isVideo(bean.getType())) {
            setForegroundCompat(VIDEO_TINT);
        } else {
            setForegroundCompat(Color.TRANSPARENT);
        }
    }

    private void setForegroundCompat(int color) {
        // Transparent clears the filter instead of drawing a see-through tint; any other color is
        // drawn over the image with SRC_ATOP, so only the image's own pixels are covered.
        setColorFilter(color == Color.TRANSPARENT ? null
                : new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes each cell as tall as it is wide; for example,
        // a 120px-wide grid column gives a 120x120 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
