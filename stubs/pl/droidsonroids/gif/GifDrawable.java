package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the GIF library's animated drawable (its decoder is native code that cannot load
 * here): shows the first frame of the GIF as a still picture.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(InputStream stream) throws IOException {
        super(decode(stream));
    }

    /** The GIF file at {@code filePath}. */
    public GifDrawable(String filePath) throws IOException {
        super(decodeFile(filePath));
    }

    /** How many times the GIF plays; the stand-in's still picture shows the same whatever it is. */
    public void setLoopCount(int loopCount) {
    }

    private static Bitmap decodeFile(String filePath) throws IOException {
        try (InputStream stream = new FileInputStream(filePath)) {
            return decode(stream);
        }
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            throw new IOException("not a GIF");
        }
        return bitmap;
    }
}
