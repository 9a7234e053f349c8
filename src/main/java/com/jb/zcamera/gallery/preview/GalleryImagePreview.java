package com.jb.zcamera.gallery.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.zcamera.gallery.common.GalleryItem;
import com.jb.zcamera.gallery.common.ThumbnailBean;
import com.jb.zcamera.gallery.util.ImageLoader;

/**
 * The gallery's inline zoom: a press-and-hold on a thumbnail shows the picture over the page, first
 * as the thumbnail grown from where it sat, then at the screen's size.
 */
public class GalleryImagePreview {

    private static final long GROW_DURATION = 200;

    private ImageView imageView;
    private ViewGroup container;

    /**
     * Shows {@code info} over {@code container}, growing from {@code rectF} (the cell's place).
     *
     * @param listener   told when the preview is tapped; may be null
     * @param isPrivate  the item is a private-box one (decrypted to be shown)
     * @param thumbnailOnly keep the cell's bitmap instead of loading the picture at screen size
     */
    public void show(Activity activity, ViewGroup container, GalleryItem view, ThumbnailBean info, RectF rectF,
                     Bitmap bitmap, View.OnClickListener listener, boolean isPrivate, boolean thumbnailOnly) {
        hide();
        this.container = container;
        imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(listener);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (rectF != null && container.getWidth() > 0 && container.getHeight() > 0) {
            imageView.setPivotX(0);
            imageView.setPivotY(0);
            imageView.setTranslationX(rectF.left);
            imageView.setTranslationY(rectF.top);
            imageView.setScaleX(rectF.width() / container.getWidth());
            imageView.setScaleY(rectF.height() / container.getHeight());
            imageView.animate().translationX(0).translationY(0).scaleX(1).scaleY(1)
                    .setDuration(GROW_DURATION).start();
        }
        if (!thumbnailOnly && info != null) {
            // Private items are decrypted by the loader, which knows them by their folder.
            ImageLoader.getInstance().loadImage(info.getPath(), info.getDegree(), imageView, false);
        }
    }

    public void hide() {
        if (imageView != null && container != null) {
            imageView.animate().cancel();
            container.removeView(imageView);
        }
        imageView = null;
        container = null;
    }
}
