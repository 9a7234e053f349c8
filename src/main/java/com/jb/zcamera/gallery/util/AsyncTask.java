package com.jb.zcamera.gallery.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background task: Android's AsyncTask with the app's own executors.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {

    /** Loads images and data for previews, one at a time per caller, off the UI thread. */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    /** Short jobs in the order they are given. */
    public static final Executor TASK_EXECUTOR = Executors.newSingleThreadExecutor();
}
