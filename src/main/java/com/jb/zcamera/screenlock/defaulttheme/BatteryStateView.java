/*
 * Shows the battery percentage in the theme's charging colour, but only while BatteryState reports
 * charging; otherwise the view is hidden. The text is refreshed once in onStart, and again
 * whenever onMonitor receives a battery state or level event. Each of those refreshes is posted to
 * the view's own message queue, so the update runs on the UI thread.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

/**
 * 充电状体观察者
 * 
 */
public class BatteryStateView extends TextView implements LifecycleListener {

	public BatteryStateView(Context context) {
		super(context);
		applyChargingColor();
	}

	public BatteryStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyChargingColor();
	}

	/**
	 * 充电中字体颜色设置
	 */
	private void applyChargingColor() {
		this.setTextColor(ThemeManager.getInstance().getColor(R.color.locker_charging_color));
	}

	@Override
	public void onStart(Bundle bundle) {
		updateBatteryText();
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onMonitor(Bundle bundle) {
		// Only the "batterystate" and "batterylevel" types trigger a refresh; any other type is
		// ignored. Both branches defer the update through post rather than touching the view
		// directly.
		if (bundle != null) {
			String type = bundle.getString("type");
			if (type.equals("batterystate")) {
				post(new Runnable() {

					@Override
					public void run() {
						updateBatteryText();
					}
				});
			} else if (type.equals("batterylevel")) {
				post(new Runnable() {

					@Override
					public void run() {
						updateBatteryText();
					}
				});
			}
		}

	}

	/**
	 * 充电时显示电量，否则隐藏
	 */
	private void updateBatteryText() {
		if (BatteryState.isCharging()) {
			setText(getResources().getString(R.string.es) + " "
					+ BatteryState.sBatteryLevel + "%");
			setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the view's space in the layout, so neighbouring
			// views do not shift when charging stops.
			setVisibility(View.INVISIBLE);
		}
	}
}
