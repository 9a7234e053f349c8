package com.jb.zcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.jb.zcamera.CameraApp;
import com.seals.camera360.selfie.beauty.R;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Shrinks {@code rect} about its centre to the largest rectangle of aspect {@code ratio}
     * (width / height) that fits in it, e.g. 400x300 at ratio 1 becomes the centred 300x300.
     */
    public static void scaleRect(Rect rect, float ratio) {
        int width = rect.width();
        int height = rect.height();
        if (width > height * ratio) {
            int newWidth = (int) (height * ratio);
            rect.left += (width - newWidth) / 2;
            rect.right = rect.left + newWidth;
        } else {
            int newHeight = (int) (width / ratio);
            rect.top += (height - newHeight) / 2;
            rect.bottom = rect.top + newHeight;
        }
    }

    /** A new rectangle: {@code rect} cut about its centre to aspect {@code ratio} (width / height). */
    public static Rect cropRectToRatio(Rect rect, float ratio) {
        Rect result = new Rect(rect);
        scaleRect(result, ratio);
        return result;
    }

    /** The picture width the watermark sizes are given for. */
    private static final float WATERMARK_BASE = 1080f;

    /** The gap between the watermark and the picture's edges, at the base width. */
    private static final float WATERMARK_MARGIN = 24f;

    /**
     * Where a watermark of {@code width} x {@code height} (sized for a picture whose shorter side
     * is 1080) goes on the picture occupying {@code rect}: its bottom right corner, scaled with
     * the picture.
     */
    public static RectF getWatermarkRect(Context context, RectF rect, int width, int height) {
        float scale = Math.min(rect.width(), rect.height()) / WATERMARK_BASE;
        float right = rect.right - WATERMARK_MARGIN * scale;
        float bottom = rect.bottom - WATERMARK_MARGIN * scale;
        return new RectF(right - width * scale, bottom - height * scale, right, bottom);
    }

    /**
     * A copy of {@code bitmap} with the watermark drawable {@code resId} drawn where
     * {@link #getWatermarkRect} puts it; the bitmap itself is left as it is.
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap, int resId, int width, int height) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Drawable watermark = context.getResources().getDrawable(resId);
        RectF rect = getWatermarkRect(context, new RectF(0, 0, result.getWidth(), result.getHeight()), width, height);
        watermark.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        watermark.draw(new Canvas(result));
        return result;
    }

    /** The editor's watermarks by number (0 none). */
    private static final int[] WATERMARK_RES_IDS = {0, R.drawable.water_mark, R.drawable.watermark_1,
            R.drawable.watermark_2, R.drawable.watermark_3, R.drawable.watermark_4, R.drawable.watermark_5,
            R.drawable.watermark_6};

    /**
     * A copy of {@code bitmap} with watermark number {@code watermark} burned in at its corner
     * ({@code corner} 0: bottom right, where {@link #getWatermarkRect} puts it), sized by the
     * watermark's own size. Number 0 or an unknown one gives the bitmap back as it is.
     */
    public static Bitmap processBitmap(Bitmap bitmap, int watermark, int corner) {
        if (watermark <= 0 || watermark >= WATERMARK_RES_IDS.length) {
            return bitmap;
        }
        Context context = CameraApp.getApplication();
        Drawable drawable = context.getResources().getDrawable(WATERMARK_RES_IDS[watermark]);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        return addWatermark(context, bitmap, WATERMARK_RES_IDS[watermark], width, height);
    }
}
