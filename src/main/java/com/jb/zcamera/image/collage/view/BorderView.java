/*
 * Draws an outline rectangle in the host activity's emphasis colour, as wide as the given bounds
 * and as tall as the view itself.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

public class BorderView extends View {

    private Paint paint;
    private RectF bounds;
    /**
     * Resolved once, when the class loads, from application resources, so every instance shares
     * this width.
     */
    private static final int borderWidth = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.fw);
    private CustomThemeActivity activity;

    public BorderView(Context context, RectF bounds) {
        super(context);
        this.bounds = bounds;
        activity = (CustomThemeActivity) getContext();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The colour is read once at construction, so a later theme change does not recolour an
        // existing border.
        paint.setColor(activity.getEmphasisColor());
        paint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, bounds.width(), getHeight(), paint);
    }

}
