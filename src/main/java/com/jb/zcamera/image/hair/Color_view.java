/*
 * Lays a hair-colour overlay on a source bitmap from finger strokes recorded in bitmap pixel
 * coordinates. create sets the picture and colour and clears the strokes. Touches and addStroke
 * append strokes, while undo and reset remove them, and each change to the count goes to the
 * StrokeChangeListener. Every draw replays all strokes into a transparent mask in the current
 * colour, with erase strokes clearing it again. The mask is then blended over a copy of the
 * picture at alpha 128.
 */
package com.jb.zcamera.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Hair colouring: the finger paints (or erases) where the hair is, and the colour is laid over
 * the picture there at half strength. Strokes are kept in the picture's own pixels so they can be
 * undone; the size seek bar sets the brush.
 */
public class Color_view extends View implements SeekBar.OnSeekBarChangeListener {

    /**
     * Width and mode are fixed when the stroke starts, so later seek bar or draw/erase changes
     * leave it as it was.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;
        final boolean erase;

        Stroke(float width, boolean erase) {
            this.width = width;
            this.erase = erase;
        }
    }

    /**
     * Replayed in the order drawn; an erase stroke clears only mask pixels painted by strokes
     * before it, and later strokes paint over it again.
     */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Bitmap srcBitmap;
    private int color;
    /**
     * Brush width in bitmap pixels, not screen pixels.
     */
    private float strokeWidth = 30;
    private boolean erase;
    private boolean showOriginal;
    private Stroke currentStroke;
    private StrokeChangeListener strokeListener;

    public Color_view(Context context) {
        this(context, null);
    }

    public Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts colouring {@code src} with {@code color}. */
    public void create(Bitmap src, int color) {
        srcBitmap = src;
        this.color = color;
        // Strokes of the previous picture are dropped, and the listener hears a count of 0.
        strokes.clear();
        notifyStrokes();
        invalidate();
    }

    public void changeColor(int color) {
        // Strokes store no colour, so every existing stroke shows in the new colour on the next
        // draw.
        this.color = color;
        invalidate();
    }

    public void setStrokenChangeListener(StrokeChangeListener listener) {
        strokeListener = listener;
    }

    public void switchToDraw() {
        erase = false;
    }

    public void switchToErase() {
        erase = true;
    }

    /** Drops the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            notifyStrokes();
            invalidate();
        }
    }

    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    /** Shows the picture without colour while comparing. */
    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public void reset() {
        strokes.clear();
        // Cleared so that move events without a fresh down add nothing.
        currentStroke = null;
        notifyStrokes();
        invalidate();
    }

    /** Adds a stroke between two points of the picture. */
    public void addStroke(float x0, float y0, float x1, float y1) {
        Stroke stroke = new Stroke(strokeWidth, erase);
        stroke.path.moveTo(x0, y0);
        stroke.path.lineTo(x1, y1);
        strokes.add(stroke);
        notifyStrokes();
        invalidate();
    }

    /** The coloured picture; {@code copy} (always honoured): a new bitmap. */
    public Bitmap getFinalResult(boolean copy) {
        if (srcBitmap == null) {
            return null;
        }
        // Always a mutable ARGB_8888 copy, so the strokes are drawn onto the copy and not onto
        // srcBitmap.
        Bitmap result = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (!strokes.isEmpty()) {
            Bitmap mask = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            for (Stroke stroke : strokes) {
                paint.setStrokeWidth(stroke.width);
                paint.setColor(color);
                // CLEAR makes mask pixels transparent again where an erase stroke passes; a null
                // xfermode paints normally.
                paint.setXfermode(stroke.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                maskCanvas.drawPath(stroke.path, paint);
            }
            Paint layer = new Paint();
            // Alpha 128 of 255 mixes about half colour and half picture; for example, a channel of
            // 200 under black becomes roughly 100.
            layer.setAlpha(128);
            new Canvas(result).drawBitmap(mask, 0, 0, layer);
            mask.recycle();
        }
        return result;
    }

    private void notifyStrokes() {
        if (strokeListener != null) {
            strokeListener.onStrokeCountChanged(strokes.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture or before layout there is no scale to map touches, so the event is not
        // consumed.
        if (srcBitmap == null || getWidth() == 0) {
            return false;
        }
        // Maps view coordinates to bitmap pixels; for example, x 100 on a 540-wide view over a
        // 1080-wide bitmap becomes 200.
        float x = event.getX() * srcBitmap.getWidth() / getWidth();
        float y = event.getY() * srcBitmap.getHeight() / getHeight();
        // A down event starts and counts a new stroke at once. Every other action, including up
        // and cancel, extends the current stroke with a line.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentStroke = new Stroke(strokeWidth, erase);
            currentStroke.path.moveTo(x, y);
            strokes.add(currentStroke);
            notifyStrokes();
        } else if (currentStroke != null) {
            currentStroke.path.lineTo(x, y);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (srcBitmap == null) {
            return;
        }
        // The result is rebuilt from all strokes on each draw and stretched to the view's full
        // size.
        Bitmap shown = showOriginal ? srcBitmap : getFinalResult(true);
        canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives a 10-pixel brush, and only strokes started after the change use the new
        // width.
        strokeWidth = 10 + progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
