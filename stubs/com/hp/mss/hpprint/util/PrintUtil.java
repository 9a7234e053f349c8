package com.hp.mss.hpprint.util;

import android.app.Activity;

import com.hp.mss.hpprint.model.PrintJobData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HP print SDK's print entry. The printing device here is a plain tray: printing
 * the job set last puts it in the tray, newest last.
 */
public final class PrintUtil {

    private static PrintJobData jobData;
    private static final List<PrintJobData> tray = new ArrayList<>();

    private PrintUtil() {
    }

    public static synchronized void setPrintJobData(PrintJobData data) {
        jobData = data;
    }

    public static synchronized void print(Activity activity) {
        if (jobData != null) {
            tray.add(jobData);
        }
    }

    /** The jobs printed so far. */
    public static synchronized List<PrintJobData> getPrintedJobs() {
        return new ArrayList<>(tray);
    }
}
