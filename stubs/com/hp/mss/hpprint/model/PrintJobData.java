package com.hp.mss.hpprint.model;

import android.content.Context;

/**
 * Stand-in for the HP print SDK's print job: a name and one item.
 */
public class PrintJobData {

    private final ImagePrintItem item;
    private String jobName;

    public PrintJobData(Context context, ImagePrintItem item) {
        this.item = item;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public ImagePrintItem getItem() {
        return item;
    }
}
