package com.jb.zcamera.community.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.jb.zcamera.image.PhotoView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a downloaded GIF or picture file in a view, unless the view has meanwhile been bound to
 * another address (its tag).
 */
public class GifLoader {

    private static GifLoader sInstance;

    public static synchronized GifLoader getInstance() {
        if (sInstance == null) {
            sInstance = new GifLoader();
        }
        return sInstance;
    }

    /** Shows the GIF file; loop is whether it should play over and over. */
    public void displayGif(String url, GifImageView view, String file, boolean loop) throws IOException {
        if (url != null && url.equals(view.getTag())) {
            InputStream in = new FileInputStream(file);
            try {
                GifDrawable drawable = new GifDrawable(file);
                if (!loop) {
                    drawable.setLoopCount(1);
                }
                view.setImageDrawable(drawable);
            } finally {
                in.close();
            }
            view.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /** Shows the file, animated when it is a GIF, in a zoomable photo view. */
    public void displayPhoto(String url, PhotoView view, String file) throws IOException {
        if (url != null && url.equals(view.getTag())) {
            if (com.jb.gosms.gif.GifUtils.isGifFile(file)) {
                InputStream in = new FileInputStream(file);
                try {
                    view.setImageDrawable(new GifDrawable(file));
                } finally {
                    in.close();
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                if (bitmap == null) {
                    throw new IOException("not a picture: " + file);
                }
                view.setImageBitmap(bitmap);
            }
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
