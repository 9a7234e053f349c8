package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jb.zcamera.imagefilter.FilterRenderer;
import com.jb.zcamera.imagefilter.GPUImage;
import com.jb.zcamera.imagefilter.core.ScaleMode;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Stand-in for the editor's OpenGL preview of filters, adjustments and tilt-shift (no GL under
 * a JVM test): shows the picture fitted inside it, keeps the picture and the filter, and renders
 * through the stand-in renderer.
 */
public class AdjustGPUImageView extends FrameLayout {

    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;
    private boolean tiltShiftEnable;
    private boolean selectiveBlurEnable;

    public AdjustGPUImageView(Context context) {
        this(context, null);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = gpuImage.getImage();
        if (image == null || image.isRecycled()) {
            return;
        }
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float left = (getWidth() - image.getWidth() * scale) / 2;
        float top = (getHeight() - image.getHeight() * scale) / 2;
        canvas.drawBitmap(image, null, new RectF(left, top, left + image.getWidth() * scale, top + image.getHeight() * scale), null);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setScaleType(ScaleMode mode) {
    }

    public void requestRender() {
    }

    public void removeSurfaceView() {
    }

    public void resetSurfaceView() {
    }

    /** Linear tilt-shift on or off. */
    public void setTiltShiftEnable(boolean enable) {
        tiltShiftEnable = enable;
        if (enable) {
            selectiveBlurEnable = false;
        }
    }

    /** Radial blur on or off. */
    public void setSelectiveBlurEnable(boolean enable) {
        selectiveBlurEnable = enable;
        if (enable) {
            tiltShiftEnable = false;
        }
    }

    public boolean isTiltShiftEnable() {
        return tiltShiftEnable;
    }

    public boolean isSelectiveBlurEnable() {
        return selectiveBlurEnable;
    }

    /** The picture drawn through the current filter. */
    public Bitmap getCurrentBitmap() {
        Bitmap image = gpuImage.getImage();
        return image == null ? null : FilterRenderer.render(image, filter);
    }

    /** {@code bitmap} drawn through {@code filter}. */
    public Bitmap getCurrentBitmap(Bitmap bitmap, GPUImageFilter filter) {
        return FilterRenderer.render(bitmap, filter);
    }
}
