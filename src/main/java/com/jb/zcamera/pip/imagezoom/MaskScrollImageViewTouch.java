/*
 * Shows a photo in a PiP window: a matrix maps photo pixels to view coordinates, drag and pinch
 * gestures add to it, and the mask cuts the result to shape. A new photo or a new view size refits
 * the photo to cover the view, unless the caller asks to keep the matrix. Drawing and
 * getDispalyImage share one path (matrix, then scaling to the requested size, then mask), so an
 * export at any size matches the screen.
 */
package com.jb.zcamera.pip.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo in a PiP window: it fills the window, the user moves and zooms it, and the window's
 * mask cuts its shape. {@link #getDispalyImage} gives what the window shows, at any size.
 */
public class MaskScrollImageViewTouch extends ImageView {

    private Bitmap image;
    private Bitmap mask;
    private final Matrix displayMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to DST_IN in the constructor, so drawing the mask keeps the photo only where the mask is
     * opaque and fades it where the mask is partly transparent.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public MaskScrollImageViewTouch(Context context) {
        this(context, null);
    }

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so negating them
                // moves the photo with the finger.
                displayMatrix.postTranslate(-distanceX, -distanceY);
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                displayMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /** {@code reset}: the photo fills the window again; otherwise it keeps its place. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        image = bitmap;
        if (reset) {
            resetDisplayMatrix();
        }
        invalidate();
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }

    private int viewWidth() {
        // Before layout the width is 0, so the layout parameter is used; MATCH_PARENT and
        // WRAP_CONTENT are negative and become 0.
        return getWidth() > 0 ? getWidth() : Math.max(getLayoutParams() == null ? 0 : getLayoutParams().width, 0);
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : Math.max(getLayoutParams() == null ? 0 : getLayoutParams().height, 0);
    }

    /** The photo scaled to cover the window, centred. */
    public void resetDisplayMatrix() {
        displayMatrix.reset();
        // The matrix is cleared first, so with no photo or no size it stays the identity.
        if (image == null || viewWidth() == 0 || viewHeight() == 0) {
            return;
        }
        fit(image.getWidth(), image.getHeight());
        invalidate();
    }

    private void fit(int width, int height) {
        // The larger ratio covers the view. A 600 x 600 photo in a 300 x 200 view scales by 0.5 to
        // 300 x 300 and shifts up by 50, cutting 50 from the top and 50 from the bottom.
        float scale = Math.max((float) viewWidth() / width, (float) viewHeight() / height);
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate((viewWidth() - width * scale) / 2, (viewHeight() - height * scale) / 2);
    }

    /** Where the photo's centre is in the window. */
    public PointF getImageCenterPointF() {
        if (image == null) {
            return new PointF(viewWidth() / 2f, viewHeight() / 2f);
        }
        float[] point = {image.getWidth() / 2f, image.getHeight() / 2f};
        displayMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Covers the window with a photo of {@code width} x {@code height} centred at {@code center}. */
    public void setImageCenterPoint(PointF center, int width, int height) {
        fit(width, height);
        // fit centres the photo on the view's centre, so moving it by center minus that centre
        // puts the photo's centre at center; the scale comes from width and height, not from the
        // current photo.
        displayMatrix.postTranslate(center.x - viewWidth() / 2f, center.y - viewHeight() / 2f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the photo, which drops any move or zoom the user made.
        resetDisplayMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = getDispalyImage(getWidth(), getHeight());
        if (shown != null) {
            canvas.drawBitmap(shown, 0, 0, null);
            // A new bitmap is made on each draw and freed as soon as it is on the canvas.
            shown.recycle();
        }
    }

    /** What the window shows, drawn at {@code width} x {@code height}, cut by the mask; null without a photo. */
    public Bitmap getDispalyImage(int width, int height) {
        if (image == null || image.isRecycled() || width <= 0 || height <= 0 || viewWidth() == 0 || viewHeight() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix(displayMatrix);
        // Scales view coordinates to output ones. A 300 x 200 view exported at 600 x 400 doubles
        // both, so the view's centre (150, 100) lands at (300, 200).
        matrix.postScale((float) width / viewWidth(), (float) height / viewHeight());
        canvas.drawBitmap(image, matrix, paint);
        if (mask != null && !mask.isRecycled()) {
            // The mask is stretched over the whole output, whatever its own size.
            canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), maskPaint);
        }
        return result;
    }
}
