package com.jb.zcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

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
}
