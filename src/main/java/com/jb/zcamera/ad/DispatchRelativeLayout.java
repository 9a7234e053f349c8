/*
 * Detects taps itself while dispatching touches. A down event records where the touch started. An
 * up event that stays within the touch slop calls performClick and is consumed. After such a
 * click, every later non-down event is swallowed until the next down, which resets the state.
 */
package com.jb.zcamera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 在触摸事件分发时自行判断点击，并直接触发performClick
 */
public class DispatchRelativeLayout extends RelativeLayout {

	public DispatchRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DispatchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DispatchRelativeLayout(Context context) {
		super(context);
	}

	boolean pressed = false;
	boolean clicked = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			clicked = false;
			pressed = true;
			// Down is not consumed, so children still receive it through the normal dispatch at
			// the end.
			downTime = System.currentTimeMillis();
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && pressed) {
			// 根据抬起时候的坐标和按下时候的坐标计算两点的距离,验证是否是按下了
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;

			double dis = Math.sqrt(dx*dx + dy*dy);
			// If the slop is 24 px, an up event at (10, 10) from the start point is about 14.1 px
			// away and counts as a click.
			if (dis < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// 直接触发onClick事件
				this.performClick();
				clicked = true;
				pressed = false;
				downTime = 0;
				downX = 0;
				downY = 0;
				return true;
			}
		} else {
			if (clicked) {
				return true;
			}
		}

		// Drags beyond the slop, and all events before a click, reach the children normally.
		return super.dispatchTouchEvent(ev);
	}

	long downTime = 0;
	float downX = 0;
	float downY = 0;

}
