package com.jb.zcamera.report;

import android.os.Build;

import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.info.AppUtil;
import com.jb.zcamera.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Crash reports: a report is a log file under {@link ReportPaths#logDir}; its sender posts it with
 * its stack trace to the app's server and deletes it once the server has it.
 */
public class ReportManager {

    private static final String TAG = "ReportManager";

    private static ReportManager sInstance;

    public static synchronized ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    /** At launch, sends the reports the last crashes left. */
    public void reportLaunch() {
        File[] files = new File(ReportPaths.logDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                ReportSender sender = new ReportSender();
                sender.setReportFileName(file.getName());
                sender.setReportStack("");
                sender.start();
            }
        }
    }

    /** Sends one report on its own thread. */
    public class ReportSender extends Thread {

        private String reportFileName;
        private String reportStack;

        public void setReportFileName(String reportFileName) {
            this.reportFileName = reportFileName;
        }

        public void setReportStack(String reportStack) {
            this.reportStack = reportStack;
        }

        @Override
        public void run() {
            File file = new File(ReportPaths.logDir + reportFileName);
            String log = read(file);
            String reply = HttpUtil.post("/report/crash", "file", reportFileName, "stack", reportStack,
                    "log", log, "version", AppUtil.getAppVersion(), "device", Build.MODEL,
                    "android", Build.VERSION.RELEASE);
            if (reply != null) {
                file.delete();
            } else {
                DebugLog.error(TAG, "report not sent: " + reportFileName);
            }
        }
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
