/*
 * Report storage paths: logDir is ZCAMERA/log/ under external storage, with a trailing slash.
 */
package com.jb.zcamera.report;

import android.os.Environment;

public final class ReportPaths {

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static final String logDir = ReportPaths.externalStorageDir + "/ZCAMERA/log/";

}
