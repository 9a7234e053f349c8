/*
 * Stickers are kept in the picture's pixel coordinates. onDraw maps them to the screen with the
 * padding and image matrix the ImageView uses for its drawable, and onTouchEvent maps touches back
 * through the inverse matrix before hit testing or moving. List order is stacking order: later
 * stickers draw over earlier ones, and the hit test walks from the end, so the topmost sticker is
 * the one dragged. Each change to the list reports through the listener whether anything is left
 * to save.
 */
package com.jb.zcamera.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jb.zcamera.camera.photostick.EmojiBitmapLoader;
import com.jb.zcamera.image.compose.CanvasEditEmojiViewListener;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's picture with the stickers placed on it. Stickers sit in the picture's own pixels,
 * a new one in the middle; one finger drags the touched one. {@link #getDstBitmap()} draws them
 * into a copy of the picture.
 */
public class CanvasEditEmojiView extends ImageView {

    /** A placed sticker: its picture and its centre in the picture's pixels. */
    private static class Sticker {
        final Bitmap bitmap;
        float centerX;
        float centerY;

        Sticker(Bitmap bitmap, float centerX, float centerY) {
            this.bitmap = bitmap;
            this.centerX = centerX;
            this.centerY = centerY;
        }

        boolean contains(float x, float y) {
            // The hit box is the unrotated bitmap bounds, edges included. A 100x60 bitmap centred
            // at (200, 150) takes x 150 to 250 and y 120 to 180.
            return Math.abs(x - centerX) <= bitmap.getWidth() / 2f
                    && Math.abs(y - centerY) <= bitmap.getHeight() / 2f;
        }
    }

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final EmojiBitmapLoader loader = new EmojiBitmapLoader();
    private CanvasEditEmojiViewListener listener;
    private boolean hasPopView;
    /**
     * The sticker under the finger since ACTION_DOWN, or null. lastX and lastY hold the last point
     * in picture pixels, so moves add picture-pixel deltas.
     */
    private Sticker dragged;
    private float lastX;
    private float lastY;

    public CanvasEditEmojiView(Context context) {
        this(context, null);
    }

    public CanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CanvasEditEmojiViewListener listener) {
        this.listener = listener;
    }

    /** Whether the sticker panel shows over the canvas. */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    /** Places a sticker in the middle of the picture. */
    public void addEmoji(EmojiItemData data) {
        Bitmap picture = getPicture();
        // Data carrying its own Resources loads with them, other data with the view's. Nothing is
        // placed without a bitmap picture or a loaded sticker. A new sticker starts centred, e.g.
        // at (500, 400) in a 1000x800 picture.
        Bitmap bitmap = loader.loadBitmap(data, data.getResources() != null ? data.getResources() : getResources());
        if (picture == null || bitmap == null) {
            return;
        }
        stickers.add(new Sticker(bitmap, picture.getWidth() / 2f, picture.getHeight() / 2f));
        invalidate();
        notifyNeedSave();
    }

    /** Drops stickers whose picture is gone. */
    public void refreshUselessEmoji() {
        // Walks backwards so removing by index does not skip the element that slides into the
        // freed slot.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).bitmap.isRecycled()) {
                stickers.remove(i);
            }
        }
        invalidate();
        notifyNeedSave();
    }

    /** Removes every sticker. */
    public void reset() {
        stickers.clear();
        // Clearing dragged stops a drag in progress from moving a sticker that is no longer
        // listed.
        dragged = null;
        invalidate();
        notifyNeedSave();
    }

    /** A copy of the picture with the stickers drawn in, or null without a picture. */
    public Bitmap getDstBitmap() {
        Bitmap picture = getPicture();
        if (picture == null) {
            return null;
        }
        // Drawing into a mutable ARGB_8888 copy leaves the shown bitmap untouched. Stickers go in
        // at their stored coordinates, which already are picture pixels.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        drawStickers(new Canvas(result));
        return result;
    }

    private Bitmap getPicture() {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable yields a picture; any other drawable counts as none.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker s : stickers) {
            canvas.drawBitmap(s.bitmap, s.centerX - s.bitmap.getWidth() / 2f,
                    s.centerY - s.bitmap.getHeight() / 2f, null);
        }
    }

    private void notifyNeedSave() {
        if (listener != null) {
            listener.onNeedSaveChanged(!stickers.isEmpty());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The same translate-then-matrix steps the ImageView applies to its drawable, so stickers
        // stay aligned with the picture at any scale or offset. restoreToCount undoes both steps.
        canvas.concat(getImageMatrix());
        drawStickers(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // The touch point, minus padding and sent through the inverted image matrix, ends up in
        // picture pixels.
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(p[0], p[1])) {
                        dragged = stickers.get(i);
                        break;
                    }
                }
                lastX = p[0];
                lastY = p[1];
                if (dragged != null && listener != null) {
                    listener.onStart();
                }
                // With no sticker hit and no panel shown, false lets the gesture go elsewhere, and
                // this view gets no more events of it.
                return dragged != null || hasPopView;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.centerX += p[0] - lastX;
                    dragged.centerY += p[1] - lastY;
                    lastX = p[0];
                    lastY = p[1];
                    invalidate();
                    if (listener != null) {
                        // The listener receives view coordinates, not picture pixels.
                        listener.onMoveX(event.getX());
                        listener.onMoveY(event.getY());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null && listener != null) {
                    listener.onMoveEnd(event.getY());
                }
                dragged = null;
                return true;
            default:
                return true;
        }
    }
}
