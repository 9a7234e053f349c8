package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the messaging app's drawing view that the editor's doodle tool uses (not to be
 * had): it draws the finger's strokes onto a copy of the picture.
 */
public class GraffitoView extends View {

    private Bitmap content;
    private Canvas contentCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public GraffitoView(Context context) {
        this(context, null);
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The picture to draw on; {@code copy}: draw on a copy of it. */
    public void setExtraBitmap(Bitmap bitmap, boolean copy) {
        content = copy ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
        contentCanvas = new Canvas(content);
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /** Draws a stroke between two points of the picture. */
    public void drawLine(float x0, float y0, float x1, float y1) {
        if (contentCanvas != null) {
            contentCanvas.drawLine(x0, y0, x1, y1, paint);
            invalidate();
        }
    }

    public void reset() {
        content = null;
        contentCanvas = null;
        invalidate();
    }

    public void reset(int mosaicType) {
        invalidate();
    }

    public Bitmap getContentBitmap() {
        return content;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null || getWidth() == 0) {
            return false;
        }
        float x = event.getX() * content.getWidth() / getWidth();
        float y = event.getY() * content.getHeight() / getHeight();
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            drawLine(lastX, lastY, x, y);
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (content != null) {
            canvas.drawBitmap(content, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
