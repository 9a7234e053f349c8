/*
 * Draws a template icon on a white square. Each cell is drawn as a polygon scaled into the padded
 * inner area and shrunk about its own centre, and a frame goes around the whole view while the
 * icon is chosen. The bars set the cells and the chosen state on recycled icons, and each setter
 * triggers a redraw.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * A template's picture in the template bars: its cells as grey shapes on white, framed in the
 * emphasis colour while it is the chosen one.
 */
class TempletIconView extends View {

    /**
     * Each cell lists x,y pairs as fractions of the inner area. The default is empty, so an icon
     * drawn before setCells is plain white.
     */
    private float[][] cells = new float[0][];
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean chosen;

    TempletIconView(Context context) {
        super(context);
        cellPaint.setColor(Color.GRAY);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    void setCells(float[][] cells) {
        this.cells = cells;
        invalidate();
    }

    void setChosen(boolean chosen, int color) {
        this.chosen = chosen;
        framePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Padding is a sixteenth of the width on all four sides; e.g. 48 px wide gives 3 px of
        // padding and a 42 px inner area.
        float pad = getWidth() / 16F;
        float width = getWidth() - pad * 2;
        float height = getHeight() - pad * 2;
        for (float[] cell : cells) {
            Path path = new Path();
            // The i + 1 < length test ignores a trailing lone coordinate.
            for (int i = 0; i + 1 < cell.length; i += 2) {
                float x = pad + cell[i] * width;
                float y = pad + cell[i + 1] * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.save();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Shrinking each cell to 92% about its own bounds' centre leaves gaps between
            // neighbouring cells.
            canvas.scale(0.92F, 0.92F, bounds.centerX(), bounds.centerY());
            canvas.drawPath(path, cellPaint);
            canvas.restore();
        }
        if (chosen) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }
}
