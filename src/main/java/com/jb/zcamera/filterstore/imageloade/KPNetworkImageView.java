package com.jb.zcamera.filterstore.imageloade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * An image view that shows a picture from a URL (web or file), its default image while there is
 * none, and its error image when the load fails.
 */
public class KPNetworkImageView extends ImageView {

    private int defaultImageResId;
    private int errorImageResId;
    private SimpleTarget<Bitmap> currentTarget;

    public KPNetworkImageView(Context context) {
        super(context);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    /**
     * A null URL shows the default image, or leaves the view as it is when it has none. The load
     * goes to a target of its own, since list rows keep their own tags on this view.
     */
    public void setImageUrl(String url) {
        if (currentTarget != null) {
            Glide.clear(currentTarget);
            currentTarget = null;
        }
        if (url == null) {
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            }
            return;
        }
        currentTarget = Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                setImageBitmap(resource);
            }
        });
    }
}
