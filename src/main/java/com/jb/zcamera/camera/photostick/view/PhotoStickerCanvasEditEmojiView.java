/*
 * Holds the placed stickers in a list whose order is the drawing order, the last one on top. Each
 * StickerBean derives its screen transform from its centre, scale and rotation. onTouchEvent makes
 * the topmost sticker under the finger current and moves it to the end of the list. One finger
 * drags it; a second finger switches to pinch mode, where scale and turn are taken relative to
 * their values when the pinch began. Deleting and deselecting happen on ACTION_UP, and only when
 * the touch did not move. The ComposeListener hears edit-state, pinch and idle events.
 */
package com.jb.zcamera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.zcamera.camera.fragment.BaseCameraFragment;
import com.jb.zcamera.camera.photostick.CloseStickerBarListener;
import com.jb.zcamera.camera.photostick.EmojiBitmapLoader;
import com.jb.zcamera.image.compose.ComposeListener;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the camera preview. A sticker is added in the middle; one finger moves
 * the touched sticker, two fingers scale and turn it; the selected one has a frame with a delete
 * corner at its top left. A tap on no sticker ends the selection, and asks to close the sticker
 * bar while it shows.
 */
public class PhotoStickerCanvasEditEmojiView extends View {

    /** A placed sticker: its picture, centre, scale and turn. */
    public static class StickerBean {
        final EmojiItemData data;
        final Bitmap bitmap;
        float centerX;
        float centerY;
        float scale = 1f;
        float rotation;

        StickerBean(EmojiItemData data, Bitmap bitmap, float centerX, float centerY) {
            this.data = data;
            this.bitmap = bitmap;
            this.centerX = centerX;
            this.centerY = centerY;
        }

        public EmojiItemData getData() {
            return data;
        }

        /**
         * Moves the bitmap's centre to the origin, scales and turns it about that centre, then
         * places it at the sticker's centre. For a 100x50 bitmap at scale 2, rotation 0 and centre
         * (300,400), the corners land at (200,350) and (400,450).
         */
        Matrix matrix() {
            Matrix m = new Matrix();
            m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            m.postScale(scale, scale);
            m.postRotate(rotation);
            m.postTranslate(centerX, centerY);
            return m;
        }

        /** The sticker's box on screen. */
        RectF bounds() {
            // mapRect gives the axis-aligned box around the transformed picture. A turned sticker
            // therefore gets a larger box: 100x100 at 45 degrees covers about 141x141. Hit tests,
            // the frame and the delete corner all use this box.
            RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix().mapRect(r);
            return r;
        }
    }

    private final List<StickerBean> beans = new ArrayList<StickerBean>();
    private final EmojiBitmapLoader loader = new EmojiBitmapLoader();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    private StickerBean current;
    private ComposeListener listener;
    private CloseStickerBarListener closeListener;
    private boolean hasPopView;
    private BaseCameraFragment cameraFragment;

    /**
     * Gesture state kept between events of one touch stream. It holds the last point for drag
     * deltas and the values at pinch start. moved, once set, stops the tap actions on ACTION_UP.
     */
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;
    private boolean moved;
    private boolean pinching;
    private boolean dragging;

    public PhotoStickerCanvasEditEmojiView(Context context) {
        this(context, null);
    }

    public PhotoStickerCanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(0xFFFFFFFF);
        deletePaint.setColor(0xFFE53935);
        deleteRadius = 10 * density;
    }

    public void setListener(ComposeListener listener) {
        this.listener = listener;
    }

    public void setCloseStickerBarListener(CloseStickerBarListener listener) {
        closeListener = listener;
    }

    /** Whether the sticker bar shows over the canvas. */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    /** The camera page the canvas lies on. */
    public void setCameraFragment(BaseCameraFragment fragment) {
        cameraFragment = fragment;
    }

    /** Places a sticker in the middle and selects it. */
    public void addEmoji(EmojiItemData data) {
        Bitmap bitmap = loader.loadBitmap(data,
                data.getResources() != null ? data.getResources() : getResources());
        if (bitmap == null) {
            return;
        }
        // The middle is taken from the view's current size, so a call before layout places the
        // sticker at (0,0).
        StickerBean bean = new StickerBean(data, bitmap, getWidth() / 2f, getHeight() / 2f);
        // Scales the bitmap to fit inside the item's stated size while keeping its aspect. For
        // example, a 200x100 bitmap with a 100x100 item gives min(0.5, 1.0) = 0.5, shown as
        // 100x50. A zero or negative fit falls back to 1.
        float fit = Math.min(data.getWidth() / (float) bitmap.getWidth(), data.getHeight() / (float) bitmap.getHeight());
        bean.scale = fit > 0 ? fit : 1f;
        beans.add(bean);
        current = bean;
        invalidate();
        if (listener != null) {
            listener.onEditStateChanged(true);
        }
    }

    public List<StickerBean> getBeans() {
        return beans;
    }

    /** The selected sticker's box, null when none is selected. */
    public RectF getCurrentTouchRectf() {
        return current != null ? current.bounds() : null;
    }

    /** Ends the selection. */
    public void clearBound() {
        current = null;
        invalidate();
    }

    /** Drops stickers whose picture is gone. */
    public void refreshUselessEmoji() {
        // Walks backwards so that remove(i) does not shift an unchecked sticker into the slot just
        // passed.
        for (int i = beans.size() - 1; i >= 0; i--) {
            if (beans.get(i).bitmap.isRecycled()) {
                if (beans.get(i) == current) {
                    current = null;
                }
                beans.remove(i);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onEditStateChanged(!beans.isEmpty());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerBean bean : beans) {
            canvas.drawBitmap(bean.bitmap, bean.matrix(), null);
        }
        if (current != null) {
            RectF r = current.bounds();
            canvas.drawRect(r, framePaint);
            canvas.drawCircle(r.left, r.top, deleteRadius, deletePaint);
        }
    }

    private StickerBean beanAt(float x, float y) {
        // Walks from the end of the list, so the topmost of overlapping stickers wins.
        for (int i = beans.size() - 1; i >= 0; i--) {
            if (beans.get(i).bounds().contains(x, y)) {
                return beans.get(i);
            }
        }
        return null;
    }

    private boolean onDelete(float x, float y) {
        if (current == null) {
            return false;
        }
        RectF r = current.bounds();
        // Accepts touches up to 1.5 times the drawn radius from the corner. At density 2 the
        // circle is 20 px and a touch within 30 px counts.
        return Math.hypot(x - r.left, y - r.top) <= deleteRadius * 1.5f;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // atan2 gives the direction from finger 0 to finger 1 in the range -180 to 180 degrees.
        // Only the change since pinch start is applied.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                dragging = true;
                lastX = x;
                lastY = y;
                // A press on the delete corner claims the stream but keeps the selection. The
                // delete itself waits for ACTION_UP, and only if the finger did not move.
                if (onDelete(x, y)) {
                    return true;
                }
                StickerBean hit = beanAt(x, y);
                if (hit == null) {
                    dragging = false;
                    // With nothing selected and the bar hidden, false lets the touch reach views
                    // below. Otherwise the stream is kept so its ACTION_UP can deselect or ask to
                    // close the bar.
                    return current != null || hasPopView;
                }
                current = hit;
                // Removing and re-adding puts the touched sticker at the end of the list, so it
                // draws on top and wins later hit tests.
                beans.remove(hit);
                beans.add(hit);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the second finger lands; a third finger does not
                // restart it.
                if (current != null && event.getPointerCount() == 2) {
                    pinching = true;
                    moved = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = current.scale;
                    startRotation = current.rotation;
                    if (listener != null) {
                        listener.onPinchBegin(current.scale);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return true;
                }
                // startDistance above 0 avoids dividing by zero when both fingers began on the
                // same point.
                if (pinching && event.getPointerCount() >= 2 && startDistance > 0) {
                    // For example, with a start scale of 1, fingers moving apart from 100 to 150
                    // px give scale 1.5, and a direction change from 10 to 40 degrees adds 30
                    // degrees of turn.
                    current.scale = startScale * distance(event) / startDistance;
                    current.rotation = startRotation + angle(event) - startAngle;
                    if (listener != null) {
                        listener.onPinchChange(current.scale);
                    }
                } else if (!pinching) {
                    // dragging is false when the stream began on empty canvas, so an earlier
                    // selection stays put while the finger moves.
                    if (dragging) {
                        current.centerX += x - lastX;
                        current.centerY += y - lastY;
                    }
                    // Any nonzero movement counts as moved; there is no slop, so a slightly shaky
                    // tap neither deletes nor deselects.
                    if (Math.abs(x - lastX) + Math.abs(y - lastY) > 0) {
                        moved = true;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the drag restarts from the finger that stays.
                // Without this, the next move would jump the sticker by the gap between the
                // fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                if (pinching) {
                    pinching = false;
                    if (listener != null && current != null) {
                        listener.onPinchEnd(current.scale);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Uses the selection at release time: a press and release on its delete corner
                // with no movement removes it.
                if (!moved && onDelete(x, y)) {
                    beans.remove(current);
                    current = null;
                    invalidate();
                    if (listener != null) {
                        listener.onEditStateChanged(!beans.isEmpty());
                    }
                } else if (!moved && beanAt(x, y) == null) {
                    clearBound();
                    if (hasPopView && closeListener != null) {
                        closeListener.onCloseRequested();
                    }
                }
                // Reported on every ACTION_UP, whatever the gesture did.
                if (listener != null) {
                    listener.onGestureIdle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancelling ends only the pinch; moved and dragging are reset by the next
                // ACTION_DOWN.
                pinching = false;
                return true;
            default:
                return true;
        }
    }
}
