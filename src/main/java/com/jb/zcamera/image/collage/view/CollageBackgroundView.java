/*
 * Image view that can draw an outline around its own area in a configurable colour. The outline
 * appears only after setShow(true) and once a layout has recorded the view's size.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jb.zcamera.utils.RectUtils;
import com.seals.camera360.selfie.beauty.R;

public class CollageBackgroundView extends ImageView {

	private RectF bounds;
	private float strokeWidth;
	private Paint paint;
	private boolean hasBounds = false;
	private boolean show = false;

	public CollageBackgroundView(Context context) {
		this(context, null);
	}

	public CollageBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollageBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Bounds are refreshed only on layouts that change the frame. hasBounds stays false
			// until the first such layout, which keeps onDraw from reading a null rect.
			RectF rectf = RectUtils.getViewRect(this);
			if (!hasBounds || !rectf.equals(bounds)) {
				bounds = rectf;
				hasBounds = true;
			}
		}
	}

	private void initPaint() {
		// Clears the skip-drawing flag so that onDraw runs and paints the outline.
		setWillNotDraw(false);

		strokeWidth = getResources().getDimensionPixelSize(R.dimen.be);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.accent_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasBounds && show) {
			// The stroke is centred on the edges. With bounds of 300 by 200, the outline runs
			// along x 0 to 300 and y 0 to 200, and half its width lies outside that box.
			canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public void setColor(int color) {
		paint.setColor(color);
		// postInvalidate lets these setters be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setShow(boolean show) {
		this.show = show;
		postInvalidate();
	}

}
