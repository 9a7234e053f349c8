package com.jb.zcamera.pip.imagerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the PiP editor's OpenGL view, which draws a picture through a named filter and
 * cannot run under a JVM test: it keeps the picture and the filter name, and a processing pass
 * hands back a copy of the picture, unfiltered, as {@code msg.obj} on the given handler.
 */
public class ImageGLSurfaceView extends SurfaceView {

    /** What a GL view draws with; it exists once the view does. */
    public static class Render {
        public Bitmap source;
        public String filterName;
    }

    private final Render render = new Render();

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Render getRender() {
        return render;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setSourceBitmap(Bitmap bitmap) {
        render.source = bitmap;
    }

    public void setFilterName(String filterName) {
        render.filterName = filterName;
    }

    /** Draws {@code bitmap} through the filter {@code filterName} and sends the result to {@code handler}. */
    public void processImage(Bitmap bitmap, String filterName, Handler handler) {
        Bitmap result = bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        handler.sendMessage(handler.obtainMessage(0, result));
    }

    /** The same at preview quality. */
    public void fastProcessImage(Bitmap bitmap, String filterName, Handler handler) {
        processImage(bitmap, filterName, handler);
    }
}
