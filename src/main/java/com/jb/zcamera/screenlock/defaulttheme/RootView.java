/*
 * Top-level frame of the lock screen. init stores the touch slop and screen metrics in static
 * fields, initialises DeviceConfig if it has not been yet, adds a ContentView sized from
 * BatteryState and loads a scaled placeholder bitmap. Lifecycle and monitor calls are logged,
 * update sIsScreenLightup, and are forwarded to child views through ViewEventDispatcher. Battery
 * values are stored in BatteryState before forwarding, so children read the new values. When the
 * content's bottom offset goes negative, dispatchDraw fills the exposed bottom strip with a colour
 * and the bitmap.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jb.zcamera.screenlock.util.DeviceConfig;
import com.jb.zcamera.screenlock.util.LockerLog;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import java.util.Map;

public class RootView extends FrameLayout {
	public static int sTouchSlop;
	/**
	 * Shared with NewDateTimeView, whose time-tick updates run only while this is true.
	 */
	public static boolean sIsScreenLightup = false;
	ContentView contentView;
	boolean isDirty = false;
	private Bitmap fakeCameraBitmap;
	private int backgroundColor;

	public RootView(Context context) {
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * BatteryState.init runs before init because init reads sContentWidth and sContentHeight for
	 * the content view's size.
	 */
	public RootView(Context context, Map<String, Object> params) {
		super(context);
		BatteryState.init(params);
		init(context);
	}

	private void init(Context context) {
		setTag("RootView");
		sTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ScreenUtils.sScreenWidth = metrics.widthPixels;
		ScreenUtils.sScreenHeight = metrics.heightPixels;
		ScreenUtils.initDisplayInfo(context);
		ScreenUtils.initBarInfo(context);
		// DeviceConfig.init runs only while sInitState is 0.
		if (DeviceConfig.sInitState == 0) {
			DeviceConfig.init(context);
		}
		// The content is anchored bottom-left, so its bottom offset is measured from this frame's
		// bottom edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				BatteryState.sContentWidth, BatteryState.sContentHeight,
				Gravity.BOTTOM | Gravity.LEFT);
		contentView = new ContentView(context);
		this.addView(contentView, params);

		fakeCameraBitmap = loadScaledBitmap(R.drawable.locker_fake_camera,
				ScreenUtils.dip2px(120.0F),
				ScreenUtils.dip2px(120.0F));
		backgroundColor = ThemeManager.getInstance().getColor(R.color.locker_fake_camera_bg);
	}

	/**
	 * Returns the scaled bitmap, or null if the source is missing or scaling runs out of memory.
	 * When createScaledBitmap returns the source itself, the source reference is dropped so it is
	 * not recycled; otherwise the source is recycled once scaling is done or has failed.
	 */
	private Bitmap loadScaledBitmap(int resId, int width, int height) {
		Bitmap source = ThemeManager.getInstance().getBitmap(resId);
		Bitmap scaled = null;
		if (source != null) {
			try {
				scaled = Bitmap.createScaledBitmap(source, width, height,
						true);
				if (scaled.equals(source)) {
					source = null;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				scaled = null;
			}
		} else {
			scaled = null;
		}
		if (source != null && source != scaled && !source.isRecycled()) {
			source.recycle();
		}
		return scaled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int curBottomOffset = contentView.getBottomOffset();
		// A negative offset means the content has moved up; the layer covers the exposed strip,
		// e.g. height 1920 and offset -300 give a layer from y 1620 to 1920.
		if (curBottomOffset < 0) {
			canvas.saveLayer(0, curBottomOffset + this.getHeight(),
					this.getWidth(), this.getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawColor(backgroundColor);
			if (fakeCameraBitmap != null && !fakeCameraBitmap.isRecycled()) {
				// Horizontally centred, with its top 1.25 bitmap heights plus sBottomOffset above
				// the bottom; a 240 px bitmap with offset 0 on a 1920 px frame is drawn at y 1620.
				canvas.drawBitmap(fakeCameraBitmap, this.getWidth() / 2
						- fakeCameraBitmap.getWidth() / 2, this.getHeight()
						- fakeCameraBitmap.getHeight() * 5 / 4
						- BatteryState.sBottomOffset, null);
			}
			// Restoring merges the layer, clipped to the strip, so only the exposed band is
			// painted.
			canvas.restore();
		}
	}

	public void onMonitor(Bundle data) {
		if (data != null) {
			String type = data.getString("type");
			// Call and sms events change nothing here but are still forwarded below.
			if (type.equals("call") || type.equals("sms")) {
			} else if (type.equals("batterystate")) {
				BatteryState.sBatteryState = data.getInt("param");
				LockerLog.log("Test",
						"ConstValus.sBatteryState = " + BatteryState.sBatteryState);
			} else if (type.equals("batterylevel")) {
				BatteryState.sBatteryLevel = data.getInt("param");
				LockerLog.log("Test",
						"ConstValus.sBatteryLevel = " + BatteryState.sBatteryLevel);
			}
		}
		// Forwarded even when data is null.
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONMONITOR, data);
	}

	public void onStart(Bundle data) {
		LockerLog.log("RootView", "onStart");
		// onStart is forwarded only with non-null data.
		if (data != null) {
			ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONSTART, data);
		}
	}

	public void onShow() {
		LockerLog.log("RootView", "onShow");
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONSHOW, null);
	}

	public void onResume() {
		LockerLog.log("RootView", "onResume");
		// Set before dispatching, so children resumed next and the tick receiver see the screen as
		// lit.
		sIsScreenLightup = true;
		refresh();
		isDirty = false;
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONRESUME, null);
	}

	public void onPause() {
		LockerLog.log("RootView", "onPause");
		sIsScreenLightup = false;
		refresh();
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONPAUSE, null);
	}

	private void refresh() {
		clearAnimation();
		this.invalidate();
	}

	public void onStop() {
		LockerLog.log("RootView", "onStop");
		sIsScreenLightup = false;
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONSTOP, null);
	}

	public void onDestroy() {
		LockerLog.log("RootView", "onDestroy");
		sIsScreenLightup = false;
		ViewEventDispatcher.dispatch(this, ViewEventDispatcher.ONDESTROY, null);
		// Children get onDestroy before the LockerManager is released.
		LockerManager.getInstance(this.getContext()).release();
	}

}
