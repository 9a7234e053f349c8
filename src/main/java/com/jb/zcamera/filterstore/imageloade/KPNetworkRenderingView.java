package com.jb.zcamera.filterstore.imageloade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.utils.HttpUtil;

import java.io.ByteArrayInputStream;

/**
 * Shows a filter's preview: the picture with the filter, after its original (the background)
 * when the preview is played. Both pictures are downloaded once and kept in the image folder.
 */
public class KPNetworkRenderingView extends ImageView {

    /** Told when the preview is shown (true) or could not be loaded (false). */
    public interface RenderListener {
        void onRendered(boolean success);
    }

    private static final long ORIGINAL_MILLIS = 800;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String imageUrl;
    private String backgroundUrl;

    public KPNetworkRenderingView(Context context) {
        super(context);
    }

    public KPNetworkRenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture with the filter and, when it has one, the original it was made from. */
    public void setImageUrl(String imageUrl, String backgroundUrl) {
        this.imageUrl = imageUrl;
        this.backgroundUrl = backgroundUrl;
    }

    /** Downloads the pictures (unless kept already) and shows the picture with the filter. */
    public void startDownloadAndRender(final RenderListener listener) {
        final String image = imageUrl;
        final String background = backgroundUrl;
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(background)) {
                    fetch(background);
                }
                String path = fetch(image);
                final Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && TextUtils.equals(image, imageUrl)) {
                            setImageBitmap(bitmap);
                        }
                        if (listener != null) {
                            listener.onRendered(bitmap != null);
                        }
                    }
                });
            }
        });
    }

    /** Plays the preview: the original for a moment, then the picture with the filter. */
    public void startAnimator() {
        String original = getCacheBitmapFileName(backgroundUrl);
        String filtered = getCacheBitmapFileName(imageUrl);
        if (original == null || filtered == null) {
            return;
        }
        setImageBitmap(BitmapFactory.decodeFile(original));
        final String path = filtered;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }, ORIGINAL_MILLIS);
    }

    /** The file the picture at the address is kept in, or null when it is not downloaded. */
    public String getCacheBitmapFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return BitmapFileSaver.getExistingFilePath(BitmapFileSaver.getFileName(url));
    }

    private String fetch(String url) {
        String path = getCacheBitmapFileName(url);
        if (path == null) {
            byte[] data = HttpUtil.get(url);
            if (data != null) {
                path = BitmapFileSaver.saveToFile(new ByteArrayInputStream(data), url);
            }
        }
        return path;
    }
}
