package com.jb.gosms.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the GIF library's animated drawable: the GIF's first frame as a still picture.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(InputStream stream) throws IOException {
        super(decode(stream));
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            throw new IOException("not a GIF");
        }
        return bitmap;
    }

    /** Only the first frame is kept, so every frame shows it. */
    public void seekToFrame(int frame) {
    }
}
