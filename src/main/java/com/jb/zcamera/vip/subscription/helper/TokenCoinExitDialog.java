/*
 * Logs a show event tagged with the entrance, then shows a dialog with OK and Cancel buttons: OK
 * calls onConfirm, Cancel calls onCancel, and backing out or touching outside calls onClose.
 */
package com.jb.zcamera.vip.subscription.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jb.zcamera.background.pro.ProStatistics;
import com.seals.camera360.selfie.beauty.R;

/**
 * Offered when a non-VIP leaves the subscription page while token coins can be used: getting VIP
 * with coins instead. Each answer is reported to the callback.
 */
public class TokenCoinExitDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();

        void onClose();
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Only used as the label of the show event.
     */
    private final int entrance;

    public TokenCoinExitDialog(Activity activity, Callback callback, int entrance) {
        this.activity = activity;
        this.callback = callback;
        this.entrance = entrance;
    }

    public void showDialog() {
        // Logged on every call, before the dialog is built; each call shows a new dialog.
        ProStatistics.logEvent("svip_coin_exit_show", String.valueOf(entrance));
        new AlertDialog.Builder(activity)
                .setMessage(R.string.svip_coin_exit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onClose();
                    }
                })
                .show();
    }
}
