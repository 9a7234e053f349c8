package com.jb.zcamera.store.util;

import android.app.Activity;

/**
 * The wait of a download dialog for a store item: started when the dialog opens waiting for the
 * item, cancelled when the user gives up waiting, released with the dialog.
 */
public class StoreLoader {

    private Activity activity;
    private boolean waiting;

    public StoreLoader(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        waiting = activity != null;
    }

    public void cancel() {
        waiting = false;
    }

    public void release() {
        waiting = false;
        activity = null;
    }
}
