package com.jb.zcamera.image.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture of a still-image preview page, decoded from its file in the background (it stands
 * for a view drawing OpenGL tiles; here the picture is drawn whole).
 */
public class TileImageView extends ImageView {

    /** Told of a single tap at a point of the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Told once the picture is decoded, or could not be. */
    public interface DecodeListener {
        void onDecodeFinished(View view, boolean succeeded);
    }

    private OnViewTapListener tapListener;
    private DecodeListener decodeListener;
    private final GestureDetector detector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;

    public TileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(TileImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setDecodeListener(DecodeListener listener) {
        decodeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Shows the picture file turned by degree, decoded through the cache. */
    public void setBitmapPath(final String path, final int degree, final boolean isPrivate, final GlTileCache cache) {
        this.path = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = cache.decode(path, degree, isPrivate);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(TileImageView.this.path)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                        if (decodeListener != null) {
                            decodeListener.onDecodeFinished(TileImageView.this, bitmap != null);
                        }
                    }
                });
            }
        }, "tile-decode").start();
    }

    /** Lets go of the picture. */
    public void recycle() {
        path = null;
        setImageDrawable(null);
    }
}
