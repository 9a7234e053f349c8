package com.jb.zcamera.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Stand-in for the library's off-screen OpenGL renderer, which cannot run under a JVM test: it
 * returns a copy of the picture, unfiltered.
 */
public class FilterRenderer {

    public FilterRenderer(Context context, boolean keepSize) {
    }

    public Bitmap applyFilter(Bitmap source, GPUImageFilter filter) {
        return render(source, filter);
    }

    public static Bitmap render(Bitmap source, GPUImageFilter filter) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
