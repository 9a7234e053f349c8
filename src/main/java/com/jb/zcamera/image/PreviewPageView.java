package com.jb.zcamera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.zcamera.gallery.util.BitmapCache;
import com.seals.camera360.selfie.beauty.R;

/**
 * A page of a picture preview: its content view under a display layer that shows the page's
 * thumbnail (or a broken-file mark) until the content is ready. Knows its position in the pager.
 */
public class PreviewPageView extends RelativeLayout implements ThumbnailView {

    private final RelativeLayout displayLayout;
    private final ImageView displayView;
    private int position = -1;

    public PreviewPageView(Context context) {
        super(context);
        displayLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.preview_page_display, this, false);
        displayView = (ImageView) displayLayout.findViewById(R.id.h6);
    }

    /** Puts the content under the display layer. */
    protected void setContent(View content) {
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(displayLayout);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The layer over the content holding the display view. */
    public RelativeLayout getDisplayLayout() {
        return displayLayout;
    }

    /** The thumbnail shown until the content is ready. */
    @Override
    public ImageView getDisplayView() {
        return displayView;
    }

    /** Hides the thumbnail once the content shows. */
    public void setDisplayViewGone() {
        displayView.setVisibility(View.GONE);
    }

    /** Lifts the display layer's content by a dimension resource. */
    public void setDisplayLayoutPaddingBottom(int dimenRes) {
        displayLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(dimenRes));
    }

    @Override
    public void loadDiskCache(final BitmapCache cache, final String path, final LoadCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return cache.getFromDisk(path);
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                if (thumb != null) {
                    displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    displayView.setImageBitmap(thumb);
                } else if (callback != null) {
                    callback.onFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
