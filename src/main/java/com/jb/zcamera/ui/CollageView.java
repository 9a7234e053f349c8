/*
 * Scales each collage cell, whose bounds are fractions of the whole, into the view less a padding
 * of one stroke width on every side, and outlines it. When drawCurrent is set, the cell whose
 * index the controller reports is filled first.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jb.zcamera.camera.collage.Collage;
import com.jb.zcamera.camera.collage.CollageController;

/**
 * Draws a collage layout as outlined cells; the cell to be shot next can be filled in.
 */
public class CollageView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Collage collage;
    private CollageController controller;
    private boolean drawCurrent;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // Line width of 2 dp in pixels; onDraw also uses it as the inset on every side.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFFFFFFF);
        // Half-transparent white fill for the current cell, drawn under its outline.
        currentPaint.setColor(0x80FFFFFF);
    }

    /**
     * Either may be null: a null collage draws nothing, and a null controller means no cell is
     * current.
     */
    public void setCollage(Collage collage, CollageController controller) {
        this.collage = collage;
        this.controller = controller;
        invalidate();
    }

    public Collage getCollage() {
        return collage;
    }

    /** Whether the cell to be shot next is filled in. */
    public void setDrawCurrent(boolean drawCurrent) {
        this.drawCurrent = drawCurrent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (collage == null) {
            return;
        }
        float pad = linePaint.getStrokeWidth();
        // Cells map into the view less the padding on both sides. For example, a 300 px wide view
        // with a 4 px pad gives w = 292, so a cell from 0.5 to 1.0 spans x 150 to 296.
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        // -1 matches no cell index, so nothing is filled without a controller.
        int current = controller != null ? controller.getCollageIndex() : -1;
        for (int i = 0; i < collage.getCellCount(); i++) {
            RectF cell = collage.getCell(i);
            rect.set(pad + cell.left * w, pad + cell.top * h, pad + cell.right * w, pad + cell.bottom * h);
            if (drawCurrent && i == current) {
                // The fill goes first so the outline is drawn over it.
                canvas.drawRect(rect, currentPaint);
            }
            canvas.drawRect(rect, linePaint);
        }
    }
}
