package com.jb.zcamera.pip.gpuimage.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the PiP camera's OpenGL view, which draws the preview inside the scene and cannot
 * run under a JVM test: it keeps the scene it would draw (its art, the window's mask and place,
 * the sizes), runs the camera as {@link CameraGLSurfaceView} does, and tells of a downward swipe.
 */
public class PipCameraGLSurfaceView extends CameraGLSurfaceView {

    private Bitmap foreBitmap;
    private Bitmap maskBitmap;
    private Rect maskRect;
    private int backgroundWidth;
    private int backgroundHeight;
    private int containerWidth;
    private int containerHeight;
    private final GestureDetector gestureDetector;

    public PipCameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public PipCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2.getY() - e1.getY() > 50 && Math.abs(velocityY) > 100 && operateCallback != null) {
                    operateCallback.onDismissRequested();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setPipForeBitmap(Bitmap bitmap) {
        foreBitmap = bitmap;
    }

    public void setPipMaskBitmapInfo(Bitmap mask, Rect rect) {
        maskBitmap = mask;
        maskRect = rect;
    }

    public void setPipBackGroundSize(int width, int height) {
        backgroundWidth = width;
        backgroundHeight = height;
    }

    public void setSurfaceContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }
}
