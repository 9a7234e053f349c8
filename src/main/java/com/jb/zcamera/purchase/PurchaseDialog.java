package com.jb.zcamera.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * Asks how to unlock a paid store item: option 0 becomes VIP (the subscription), option 1 buys
 * this item alone. The screen that shows it carries the choice out; whoever completes a purchase
 * tells the registered result listeners.
 */
public class PurchaseDialog {

    /** Told which option the user picked for the item. */
    public interface OptionListener {
        void onOptionSelected(int payId, Object item);
    }

    /** Told when a purchase of an item has succeeded or failed. */
    public interface ResultListener {
        void onSuccess(Object item);

        void onFailure(Object item);
    }

    private static final ArrayList<ResultListener> sResultListeners = new ArrayList<ResultListener>();

    private final Activity activity;
    private OptionListener selectListener;
    private AlertDialog dialog;

    public PurchaseDialog(Activity activity) {
        this.activity = activity;
    }

    public void setSelectListener(OptionListener listener) {
        selectListener = listener;
    }

    /** Shows the options for the item. */
    public void show3(final Object item) {
        if (activity.isFinishing()) {
            return;
        }
        String[] options = {
                activity.getString(R.string.purchase_option_vip),
                activity.getString(R.string.purchase_option_item)
        };
        dialog = new AlertDialog.Builder(activity)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (selectListener != null) {
                            selectListener.onOptionSelected(which, item);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        selectListener = null;
    }

    public static synchronized void addResultListener(ResultListener listener) {
        if (listener != null && !sResultListeners.contains(listener)) {
            sResultListeners.add(listener);
        }
    }

    public static synchronized void removeResultListener(ResultListener listener) {
        sResultListeners.remove(listener);
    }

    /** Tells every registered listener how the purchase of {@code item} ended. */
    public static void notifyResult(boolean success, Object item) {
        ArrayList<ResultListener> listeners;
        synchronized (PurchaseDialog.class) {
            listeners = new ArrayList<ResultListener>(sResultListeners);
        }
        for (ResultListener listener : listeners) {
            if (success) {
                listener.onSuccess(item);
            } else {
                listener.onFailure(item);
            }
        }
    }
}
