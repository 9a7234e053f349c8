/*
 * Shows the weekday, month and day plus the current time in the theme's text colour. The time-tick
 * and screen-on receiver is registered in onStart and unregistered in onStop. Ticks update the
 * text only while RootView.sIsScreenLightup is set; screen-on and onResume always update it. The
 * 12- or 24-hour format is read from the system setting on each update.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 时间和日期部分界面
 * 
 */
public class NewDateTimeView extends LinearLayout implements LifecycleListener {
	private TextView timeText;
	private TextView dateText;

	public NewDateTimeView(Context context) {
		super(context);
	}

	public NewDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeText = (TextView) findViewById(R.id.a2h);
		dateText = (TextView) findViewById(R.id.a2i);
		timeText.setTextColor(ThemeManager.getInstance().getColor(R.color.locker_text_color));
		dateText.setTextColor(ThemeManager.getInstance().getColor(R.color.locker_text_color));
	}

	/**
	 * Handles only the two actions registered in registerTimeReceiver.
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
				Log.d("zb", "时间变化");
				// Ticks are skipped while the screen is off; RootView sets this flag in onResume
				// and clears it in onPause, onStop and onDestroy.
				if(RootView.sIsScreenLightup){					
					updateTime(RootView.sIsScreenLightup);
				}
			}else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
				Log.d("zb", "亮屏");
				updateTime(false);
			}
		}
	};
	@Override
	public void onStart(Bundle data) {
		registerTimeReceiver();
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onResume() {
		updateTime(false);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// e.g. onStop without a prior onStart, so the failure is only logged.
		try{
			getContext().unregisterReceiver(timeReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onMonitor(Bundle data) {

	}
	/**
	 * 只监听时间和屏幕亮起.
	 */
	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(timeReceiver, filter);
	}
	
	private void updateTime(boolean sIsLightScreen) {
 
		Calendar calendar = Calendar.getInstance();
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int month = calendar.get(Calendar.MONTH);

		// DAY_OF_WEEK runs 1 to 7, matching getWeekdays' indexing, and MONTH is 0-based, matching
		// getMonths; e.g. with English symbols a Tuesday, 5 March reads "Tuesday, March 5".
		String weekDay = symbols.getWeekdays()[dayOfWeek];
		String dateStr = symbols.getMonths()[month];
		dateStr += " "
				+ calendar.get(Calendar.DAY_OF_MONTH);

		StringBuilder stringBuilder = new StringBuilder().append(weekDay)
				.append(", ").append(dateStr);
		this.dateText.setText(stringBuilder);
		
		// Starts in 24-hour form and switches to "hh:mm" only when the setting is exactly "12";
		// any failure to read it keeps 24-hour. At 14:05 the 12-hour form shows "02:05", with no
		// AM/PM marker.
		String timeFormat = "HH:mm";
      		try {		 
      			String value = Settings.System.getString(getContext()
      					.getContentResolver(), "time_12_24");
      			if ("12".equals(value))
      				timeFormat = "hh:mm";

      		} catch (Throwable e) {

      		}
		Date date = calendar.getTime();
		this.timeText.setText(new SimpleDateFormat(timeFormat).format(date));
		
	}
}
