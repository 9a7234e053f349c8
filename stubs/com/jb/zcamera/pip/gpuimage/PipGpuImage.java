package com.jb.zcamera.pip.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.zcamera.pip.gpuimage.camera.PipGpuFilter;

/**
 * Stand-in for the PiP camera's off-screen OpenGL renderer, which cannot run under a JVM test: a
 * filtered bitmap is a copy of the picture, unfiltered.
 */
public class PipGpuImage {

    private PipGpuFilter filter;

    public PipGpuImage(Context context) {
    }

    public void setFilter(PipGpuFilter filter) {
        this.filter = filter;
    }

    public Bitmap getFilteredBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
