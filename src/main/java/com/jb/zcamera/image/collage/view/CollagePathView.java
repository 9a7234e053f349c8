/*
 * Draws one collage cell by filling a polygon path with a bitmap shader that centre-crops the
 * shown picture over the view's bounds. The shown bitmap is rebuilt from the preview or source
 * bitmap whenever turn, flip or mirror changes, and the shader is rebuilt whenever shape, bitmap
 * or size changes. Taps and long presses reach the parent layout through a gesture detector; while
 * the parent marks this cell as dragged, raw moves and the final up or cancel go to it in parent
 * coordinates. The view must sit inside a CollageRelativeLayout, since the parent is cast to it.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jb.zcamera.image.collage.layout.CollageItem;

/**
 * One cell of a collage: its picture, cropped to fill the cell's polygon with rounded corners.
 * The picture can be turned and mirrored, shown filtered for a preview, or swapped for another.
 * Touches go to the collage layout, which knows the other cells.
 */
public class CollagePathView extends View {

    private Bitmap sourceBitmap;
    private Bitmap displayBitmap;
    private Bitmap previewBitmap;
    /**
     * Clockwise turn in degrees, reduced modulo 360 in rotate, so 270 plus 90 returns to 0.
     */
    private int degree;
    /**
     * The user's flip, combined by exclusive or with the template's horizontal mirror flag in
     * rebuildDisplay.
     */
    private boolean flipped;
    private int mirror;
    /**
     * Empty until setShape; an empty polygon gives an empty path, so nothing is filled even with a
     * picture.
     */
    private float[] polygon = new float[0];
    private float cornerRadius;
    private boolean selected;
    private boolean inChange;
    /**
     * True while the cell is drawn into an export bitmap, so onDraw leaves out the change tint and
     * selection border.
     */
    private boolean exporting;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint changePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public CollagePathView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        // Half-transparent white laid over the cell's path while the cell takes part in a drag.
        changePaint.setColor(0x80FFFFFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to go on and report the tap or
                // long press of this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                getCollage().onCellTapped(CollagePathView.this);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Adds this view's offset to give the point in parent coordinates, where the
                // parent tests it against every cell.
                getCollage().onCellDragStarted(CollagePathView.this, e.getX() + getLeft(), e.getY() + getTop());
            }
        });
    }

    private CollageRelativeLayout getCollage() {
        return (CollageRelativeLayout) getParent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CollageRelativeLayout collage = getCollage();
        // Once a long press has made this cell the dragged one, events bypass the gesture
        // detector, so the drop can land on any cell.
        if (collage.isDragging(this)) {
            float x = event.getX() + getLeft();
            float y = event.getY() + getTop();
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                collage.onCellDragged(x, y);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                collage.onCellDropped(this, x, y);
            }
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /** The cell's polygon, as x, y pairs in this view's coordinates, and its corner radius. */
    void setShape(float[] polygon, float cornerRadius) {
        // The array is kept as passed; updateShader reads it as x, y pairs and ignores a trailing
        // odd value.
        this.polygon = polygon;
        this.cornerRadius = cornerRadius;
        updateShader();
        invalidate();
    }

    /** A new picture for the cell, upright and unmirrored. */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // A new picture drops any filter preview and the user's turn and flip, but keeps the
        // template's mirror.
        previewBitmap = null;
        degree = 0;
        flipped = false;
        rebuildDisplay();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** Shows {@code bitmap} (a filtered copy of the picture) in place of the picture; null stops it. */
    void setPreviewBitmap(Bitmap bitmap) {
        // Passing the source bitmap itself counts as no preview, so the display falls back to the
        // picture.
        previewBitmap = bitmap == sourceBitmap ? null : bitmap;
        rebuildDisplay();
    }

    /** Shows the picture mirrored as the MIRROR_* flags of a mirror template say. */
    void setMirror(int mirror) {
        this.mirror = mirror;
        rebuildDisplay();
    }

    void rotate(int degrees) {
        degree = (degree + degrees) % 360;
        rebuildDisplay();
    }

    void flip() {
        flipped = !flipped;
        rebuildDisplay();
    }

    private void rebuildDisplay() {
        // The preview wins over the source; a missing or recycled bitmap leaves no shader, so
        // onDraw draws nothing.
        Bitmap base = previewBitmap != null ? previewBitmap : sourceBitmap;
        if (base == null || base.isRecycled()) {
            displayBitmap = null;
        } else if (degree == 0 && !flipped && mirror == 0) {
            displayBitmap = base;
        } else {
            Matrix matrix = new Matrix();
            // Mirrors left to right when exactly one of the user flip and the template's
            // horizontal mirror is set, so both together cancel. The scales come before the
            // rotation, so the picture is mirrored and then turned.
            if (flipped != ((mirror & CollageItem.MIRROR_HORIZONTAL) != 0)) {
                matrix.postScale(-1, 1);
            }
            if ((mirror & CollageItem.MIRROR_VERTICAL) != 0) {
                matrix.postScale(1, -1);
            }
            matrix.postRotate(degree);
            // Makes a filtered, transformed copy; a 90 degree turn swaps its width and height.
            displayBitmap = Bitmap.createBitmap(base, 0, 0, base.getWidth(), base.getHeight(), matrix, true);
        }
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The crop depends on the view size, so a resize must rebuild the shader.
        updateShader();
    }

    /** Crops the picture to fill the cell, centred. */
    private void updateShader() {
        path.reset();
        for (int i = 0; i + 1 < polygon.length; i += 2) {
            if (i == 0) {
                path.moveTo(polygon[i], polygon[i + 1]);
            } else {
                path.lineTo(polygon[i], polygon[i + 1]);
            }
        }
        path.close();
        // The corner effect rounds the polygon's corners as it is filled; a radius of 0 leaves
        // them sharp.
        paint.setPathEffect(cornerRadius > 0 ? new CornerPathEffect(cornerRadius) : null);
        if (displayBitmap == null || getWidth() == 0 || getHeight() == 0) {
            paint.setShader(null);
            return;
        }
        // Centre-crop: the larger of the two fit scales covers the whole view and the translation
        // centres the overflow; for a 200x100 view and a 100x100 picture the scale is 2 and the
        // picture moves up by 50.
        float scale = Math.max(getWidth() / (float) displayBitmap.getWidth(), getHeight() / (float) displayBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - displayBitmap.getWidth() * scale) / 2, (getHeight() - displayBitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(displayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint.getShader() == null) {
            return;
        }
        canvas.drawPath(path, paint);
        if (!exporting && inChange) {
            canvas.drawPath(path, changePaint);
        }
        if (!exporting && selected) {
            // The selection border follows the view's rectangle, not the polygon.
            canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), borderPaint);
        }
    }

    /**
     * The cell as it looks now, scaled so its longer side is at most {@code maxSize}.
     */
    public Bitmap getCurrentBitmap(int maxSize) {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        // Only ever shrinks: a 400x300 cell with maxSize 200 gives scale 0.5 and a 200x150 bitmap,
        // while maxSize 1000 keeps 400x300.
        float scale = Math.min(1F, maxSize / (float) Math.max(width, height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // The draw call runs before the flag is reset, so the tint and border are hidden in this
        // capture alone.
        exporting = true;
        draw(canvas);
        exporting = false;
        return bitmap;
    }

    void setExporting(boolean exporting) {
        this.exporting = exporting;
    }

    void setCellSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    boolean isCellSelected() {
        return selected;
    }

    void setInChange(boolean inChange) {
        this.inChange = inChange;
        invalidate();
    }

    boolean isInChange() {
        return inChange;
    }

    void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Whether the point, in this view's coordinates, is inside the cell. */
    boolean containsPoint(float x, float y) {
        // The path is turned into a region clipped to its bounds, rounded outward, and the point
        // is cut to whole pixels before the test. The paint's corner rounding is not in the path,
        // so the rounded-off corners still count as inside.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        android.graphics.Region region = new android.graphics.Region();
        region.setPath(path, new android.graphics.Region((int) bounds.left, (int) bounds.top,
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        return region.contains((int) x, (int) y);
    }
}
