package com.jb.zcamera.image.photoframe;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.seals.camera360.selfie.beauty.R;

/**
 * The frames of the editor, the default one first.
 */
public class PhotoFrameManager {

    private static final int[] FRAMES = {R.drawable.frame_m, R.drawable.frame_a, R.drawable.frame_b,
            R.drawable.frame_c, R.drawable.frame_d};

    private final Context context;

    public PhotoFrameManager(Context context) {
        this.context = context;
    }

    public int getFrameCount() {
        return FRAMES.length;
    }

    public int getFrameResId(int position) {
        return FRAMES[position];
    }

    /** A new drawable of the frame at {@code position}. */
    public Drawable getFrame(int position) {
        return context.getResources().getDrawable(FRAMES[position]);
    }

    /** Called when the editor closes; the frames are made on demand, so nothing is held. */
    public void destroy() {
    }
}
