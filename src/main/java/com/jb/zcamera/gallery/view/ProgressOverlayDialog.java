/*
 * Wraps a Dialog built from the progress_overlay_dialog layout and exposes its title, message,
 * spinner and two buttons to the caller. The negative button always closes the dialog after its
 * listener runs. The positive button only runs its listener, so the dialog can stay open for a
 * retry.
 */
package com.jb.zcamera.gallery.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * A dialog over the screen for a long operation: title, spinner, message, and a cancel and a
 * retry button.
 */
public class ProgressOverlayDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final Button negativeButton;
    private final Button positiveButton;

    public ProgressOverlayDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.progress_overlay_dialog);
        // The views are looked up once here, so the layout must contain all five ids.
        titleView = (TextView) dialog.findViewById(R.id.progress_overlay_title);
        messageView = (TextView) dialog.findViewById(R.id.progress_overlay_message);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_overlay_progress);
        negativeButton = (Button) dialog.findViewById(R.id.progress_overlay_negative);
        positiveButton = (Button) dialog.findViewById(R.id.progress_overlay_positive);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spinner leaves no empty space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    public void hideProgress() {
        setProgressVisible(false);
    }

    /** Whether back and a touch outside close the dialog. */
    public void setCloseable(boolean closeable) {
        // With false, only the buttons' listeners or dismissDialog close the dialog.
        dialog.setCancelable(closeable);
        dialog.setCanceledOnTouchOutside(closeable);
    }

    /** The positive button, which retries the operation. */
    public Button getRetryButton() {
        return positiveButton;
    }

    /** The negative button; it closes the dialog after the listener ran. */
    public void setNegativeButton(int textId, final View.OnClickListener listener) {
        negativeButton.setText(textId);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, and also when the listener is null.
                dismissDialog();
            }
        });
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        positiveButton.setText(textId);
        // No dismiss here, so the dialog stays up while the operation is retried.
        positiveButton.setOnClickListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        // Makes a second call, or a call after the dialog closed, do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
