/*
 * Wraps an AlertDialog.Builder, so each setter only records a setting and nothing appears until
 * show() builds the dialog. Settings made after show() do not affect a dialog already shown.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

/**
 * A dialog offering another app: its picture, a message, and a button to accept (to its market
 * page) or decline.
 */
public class LauncherAdDialog {

    private final Context context;
    private final AlertDialog.Builder builder;

    public LauncherAdDialog(Context context) {
        this.context = context;
        // The builder is kept for the object's whole life, so setters can be called in any order
        // before show().
        builder = new AlertDialog.Builder(context);
    }

    public void setImage(int resId) {
        ImageView image = new ImageView(context);
        // Adjusting view bounds keeps the picture's aspect ratio when the ImageView is scaled to
        // the dialog's width.
        image.setAdjustViewBounds(true);
        image.setImageResource(resId);
        // setView replaces any view set before, so calling setImage twice shows only the last
        // picture.
        builder.setView(image);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    /**
     * Each call creates and shows a new dialog from the same builder, so calling it twice shows
     * two dialogs.
     */
    public void show() {
        builder.show();
    }
}
