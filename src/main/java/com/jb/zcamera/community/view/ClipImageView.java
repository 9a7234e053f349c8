/*
 * A crop view for pictures, with scale type MATRIX. The picture is drawn through matrix, the clip
 * border is a centred square, and everything outside the border is dimmed. fitToBorder sets the
 * smallest scale that covers the border whenever a bitmap or a new size arrives. Drags and pinches
 * post translations and scales to matrix, and keepBorderCovered then shifts the picture back so no
 * edge enters the border. clip() draws the border's region through the same matrix into a new
 * bitmap at the picture's own resolution, capped by maxOutputWidth.
 */
package com.jb.zcamera.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture under a square clip border; the user drags and pinches the picture, which
 * always covers the border. clip() returns the part inside the border.
 */
public class ClipImageView extends ImageView {

    /** Gap between the border and the view's sides, as a share of the view width. */
    private static final float BORDER_MARGIN = 0.05f;
    /**
     * Pinching can zoom up to 4× the covering scale and no further.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect clipBorder = new Rect();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The covering scale that fitToBorder computes. Pinches never go below it, so the picture
     * never becomes smaller than the border.
     */
    private float minScale = 1f;
    /**
     * Last pointer position, used to turn each move into a drag offset.
     */
    private float lastX;
    private float lastY;
    /**
     * 0 means no cap on the width of the cropped bitmap.
     */
    private int maxOutputWidth;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Alpha 0x99 (153 of 255) dims the area outside the border to about 60% black.
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels, so the border line looks the same on every screen density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = currentScale();
                // Clamps the factor so the resulting scale stays within minScale to
                // minScale×MAX_ZOOM. With minScale 0.5 and a current scale of 1.8, a factor of 1.5
                // would reach 2.7. It is cut to 2.0/1.8 ≈ 1.11, giving 2.0.
                factor = Math.max(minScale / scale, Math.min(factor, minScale * MAX_ZOOM / scale));
                // Scaling about the pinch focus keeps the point between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepBorderCovered();
                return true;
            }
        });
    }

    /** Widest crop clip() returns; 0 leaves it unlimited. */
    public void setMaxOutputWidth(int maxOutputWidth) {
        this.maxOutputWidth = maxOutputWidth;
    }

    /** The clip border in view coordinates. */
    public Rect getClipBorder() {
        // The border is recomputed from the current size, and a copy is returned so callers cannot
        // change the field.
        updateBorder();
        return new Rect(clipBorder);
    }

    /** The nine values of the matrix that places the picture in the view. */
    public float[] getClipMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Every new bitmap is refitted, which resets any earlier pan and zoom.
        fitToBorder();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size moves the border. Before layout the border is empty, so fitToBorder returns
        // without changing the matrix.
        fitToBorder();
    }

    private void updateBorder() {
        int w = getWidth();
        int h = getHeight();
        // For a 1080×1920 view, side = 1080 × 0.9 = 972, left = 54 and top = 474.
        int side = (int) (Math.min(w, h) * (1 - 2 * BORDER_MARGIN));
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        clipBorder.set(left, top, left + side, top + side);
    }

    private void fitToBorder() {
        updateBorder();
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || clipBorder.isEmpty()) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The larger ratio makes both sides cover the border. With a 972 px border and a 2000×1500
        // picture, the ratios are 0.486 and 0.648. The scale is 0.648, giving 1296×972 with the
        // width overhanging.
        minScale = Math.max((float) clipBorder.width() / dw, (float) clipBorder.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Centres the scaled picture on the border's centre.
        matrix.postTranslate(clipBorder.centerX() - dw * minScale / 2, clipBorder.centerY() - dh * minScale / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The X scale entry reads as the zoom because matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back so that it covers the whole border. */
    private void keepBorderCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        // Each axis is shifted by the gap on its exposed side. Since the scale never drops below
        // minScale, the picture spans the border, so one shift per axis is enough.
        if (r.left > clipBorder.left) {
            dx = clipBorder.left - r.left;
        } else if (r.right < clipBorder.right) {
            dx = clipBorder.right - r.right;
        }
        if (r.top > clipBorder.top) {
            dy = clipBorder.top - r.top;
        } else if (r.bottom < clipBorder.bottom) {
            dy = clipBorder.bottom - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event so it can recognise a pinch, and the switch below handles
        // one-finger drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch so the two gestures don't both move the
                // picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepBorderCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from a remaining one (index 1 if finger
                // 0 lifted, else 0). This stops the next move from jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Four rectangles dim the area around the border without covering the inside.
        canvas.drawRect(0, 0, w, clipBorder.top, maskPaint);
        canvas.drawRect(0, clipBorder.bottom, w, h, maskPaint);
        canvas.drawRect(0, clipBorder.top, clipBorder.left, clipBorder.bottom, maskPaint);
        canvas.drawRect(clipBorder.right, clipBorder.top, w, clipBorder.bottom, maskPaint);
        canvas.drawRect(clipBorder, borderPaint);
    }

    /** The picture inside the border, at most maxOutputWidth wide; null without a picture. */
    public Bitmap clip() {
        Drawable d = getDrawable();
        updateBorder();
        if (d == null || clipBorder.isEmpty()) {
            return null;
        }
        // outScale undoes the on-screen zoom so the crop has the picture's own pixel size. With
        // scale 0.648 and a 972 px border, outW is 1500.
        float outScale = 1f / currentScale();
        int outW = Math.round(clipBorder.width() * outScale);
        // With maxOutputWidth 720, outScale is multiplied by 720/1500 = 0.48, so the output is
        // 720×720.
        if (maxOutputWidth > 0 && outW > maxOutputWidth) {
            outScale *= (float) maxOutputWidth / outW;
        }
        int width = Math.max(1, Math.round(clipBorder.width() * outScale));
        int height = Math.max(1, Math.round(clipBorder.height() * outScale));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The three transforms together reproduce on-screen drawing: scale to the output size,
        // move the border's corner to the origin, then apply the picture's matrix.
        canvas.scale(outScale, outScale);
        canvas.translate(-clipBorder.left, -clipBorder.top);
        canvas.concat(matrix);
        d.draw(canvas);
        return out;
    }
}
