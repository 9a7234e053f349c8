package com.jb.zcamera.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Small dialogs the screens share.
 */
public class DialogUtil {

    /** Shows a spinner with no text while something loads. */
    public static ProgressDialog showProgressDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }
}
