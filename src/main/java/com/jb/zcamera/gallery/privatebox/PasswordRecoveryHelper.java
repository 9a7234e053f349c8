/*
 * Sends a verification code to the user's email for the private box and reports success through
 * the callback. startRecovery chooses an address, and sendRecoveryEmail starts a RecoveryEmailTask
 * that calls HttpUtil.getVerifyCode in the background. The task's pre- and post-execute steps show
 * and update one shared progress dialog, whose positive button calls startRecovery again. On
 * success the code and a masked copy of the address are saved before callback.onCodeSent runs.
 */
package com.jb.zcamera.gallery.privatebox;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.util.FileNameUtil;
import com.jb.zcamera.gallery.view.GalleryPaths;
import com.jb.zcamera.gallery.view.ProgressOverlayDialog;
import com.jb.zcamera.gallery.view.SecretEmailStore;
import com.jb.zcamera.ui.AlertMessageDialog;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

public class PasswordRecoveryHelper {
	/**
	 * Created lazily by showProgressDialog and set back to null after a successful send, so the
	 * next attempt builds a new dialog.
	 */
	ProgressOverlayDialog progressDialog = null;
	private Activity activity;
	RecoveryCallback callback;

	public PasswordRecoveryHelper(Activity activity, RecoveryCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	private RecoveryEmailTask emailTask = null;
	
	/**
	 * With storage available, the address saved by SettingPasswordView.storePassword is preferred
	 * and the account email is the fallback; without storage, only the account email is tried.
	 * When neither gives an address, the user only sees a message dialog.
	 */
	public void startRecovery(){
		if(FileNameUtil.isStorageAvailable()){
			String email = SecretEmailStore.readEmail(GalleryPaths.EMAIL_FILE);
			
			if(TextUtils.isEmpty(email)){
				email = AccountEmailProvider.getEmail(CameraApp.getApplication());
			}
			
			if(!TextUtils.isEmpty(email)){
				sendRecoveryEmail(email);
			} else {
				showMessage(R.string.qa, R.string.l9, activity.getString(R.string.bi));
			}
		}
		else {
			final String email = AccountEmailProvider.getEmail(CameraApp.getApplication());
			if (TextUtils.isEmpty(email)) {
				showMessage(R.string.qa, R.string.l9, activity.getString(R.string.bi));
			} else {
				sendRecoveryEmail(email);
			}
		}
	}
	
	public void showMessage(int topStrId, int msgStrId, String bottomStr){
		AlertMessageDialog dialog = new AlertMessageDialog(activity);
		dialog.setTitle(topStrId);
		dialog.setMessageText(activity
				.getString(msgStrId));
		dialog.setBottomButton(bottomStr, null);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * An address without '@' is ignored with no feedback. A still-running earlier task is
	 * cancelled first, so emailTask always refers to the newest request.
	 */
	private void sendRecoveryEmail(String email){
		if (!TextUtils.isEmpty(email) && email.contains("@")) {
			if (emailTask != null && !emailTask.isCancelled()) {
				emailTask.cancel(true);
			}
			emailTask = new RecoveryEmailTask();
			emailTask.execute(email);
		}
	}

	/**
	 * The first call builds the dialog and its buttons. Later calls reuse it and undo what a
	 * failed attempt left behind: hidden progress, red error text and an enabled retry button.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressOverlayDialog(activity);
			progressDialog.setTitleText(R.string.n8);
			progressDialog.setMessageText(activity.getString(R.string.he));
			progressDialog.setProgressVisible(true);
			progressDialog.setCloseable(false);
			// Retry starts disabled and is enabled only after a failed attempt while storage is
			// available.
			progressDialog.getRetryButton().setEnabled(false);
			progressDialog.setNegativeButton(android.R.string.cancel,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing emailTask here leaves nothing for a later sendRecoveryEmail
							// to cancel.
							if (emailTask != null && !emailTask.isCancelled()) {
								emailTask.cancel(true);
								emailTask = null;
							}
						}
					});

			progressDialog.setPositiveButton(R.string.r7, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startRecovery();
				}
			});
			progressDialog.showDialog();
		} else {
			progressDialog.showProgress();
			progressDialog.setMessageText(activity.getString(R.string.he));
			progressDialog.getMessageView().setTextColor(Color.rgb(0x99, 0x99, 0x99));
			progressDialog.getRetryButton().setEnabled(false);
			progressDialog.showDialog();
		}
	}

	private class RecoveryEmailTask extends AsyncTask<String, Void, String> {

		/**
		 * Written by doInBackground before it returns, then read and saved in onPostExecute.
		 */
		String maskedEmail;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null result counts as failure: the dialog stays open and shows a red
			// error message instead of closing.
			if (TextUtils.isEmpty(result)) {
				if (progressDialog != null) {
					TextView errorTip = progressDialog.getMessageView();
					if (errorTip != null) {
						errorTip.setTextColor(Color.RED);
						errorTip.setText(activity.getString(R.string.hf));
					}
					progressDialog.hideProgress();
					if (FileNameUtil.isStorageAvailable()) {
						progressDialog.getRetryButton().setEnabled(true);
					}
				}
			} else {
				// Both values are saved before the callback runs.
				ShareRecorder.saveVerifyCode(result);
				ShareRecorder.saveMaskedEmail(maskedEmail);
				if (progressDialog != null) {
					progressDialog.hideProgress();
					progressDialog.dismissDialog();
					progressDialog = null;
				}
				callback.onCodeSent();

			}
		}

		@Override
		protected String doInBackground(String... params) {
			String email;
			String maskedEmail;
			String result = null;
			email = params[0];

			if (!TextUtils.isEmpty(email)) {
				int position = email.indexOf("@");
				maskedEmail = String.valueOf(email);

				// hide the characters between the fourth one and the '@'
				if (position > 4) {
					String subedPart = "";
					for (int i = 4; i < position; i++) {
						subedPart += "*";
					}
					maskedEmail = maskedEmail.substring(0, 4) + subedPart
							+ maskedEmail.substring(position);
				}
				this.maskedEmail = maskedEmail;

				// The unmasked address is the one sent; the masked copy is only stored.
				result = HttpUtil.getVerifyCode(activity, email, "privatebox");
			}

			return result;
		}
	}

}
