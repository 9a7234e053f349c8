/*
 * Activity shown after a crash: it reads the report file name and stack from the launching intent,
 * clears the crash notification and offers two buttons. Send passes both values to a
 * ReportManager.ReportSender thread; Close deletes the report file. Either way the activity
 * finishes.
 */
package com.jb.zcamera.report;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.seals.camera360.selfie.beauty.R;

import java.io.File;

/**
 * Shows a crash report dialog that lets the user send the saved report.
 */
public class CrashReportDialog extends Activity {

	/**
	 * Filled from intent extras in onCreate and read later by the button handlers.
	 */
	String reportFileName = null;
	String reportStack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hf);
		reportFileName = getIntent().getStringExtra("REPORT_FILE_NAME");
		reportStack = getIntent().getStringExtra("REPORT_STACK");
		if (TextUtils.isEmpty(reportFileName)) {
			finish();
		}
		Button mSendButton = (Button) findViewById(R.id.a88);
		Button mCloseButton = (Button) findViewById(R.id.a89);
		mSendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
		mCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		// Notification id 666 must match the id the crash notification was posted with, or it
		// stays visible.
		cancelNotification();
	}

	protected void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(666);
	}

	private void sendReport() {
		try {
			ReportManager manager = ReportManager.getInstance();
			// ReportSender is an inner class, so it is created through a ReportManager instance.
			ReportManager.ReportSender sender = manager.new ReportSender();
			sender.setReportFileName(reportFileName);
			sender.setReportStack(reportStack);
			sender.start();
		} catch (Exception e) {
			// Failures are only logged; the dialog still closes below.
			Log.e("zcamera","",e);
		}
		finish();
	}

	// the user declined: the report is dropped, so no later launch sends it
	private void closeDialog() {
		// The path is the log directory plus the bare name, so reportFileName is expected to hold
		// no directory part.
		new File(ReportPaths.logDir + reportFileName).delete();
		finish();
	}

}
