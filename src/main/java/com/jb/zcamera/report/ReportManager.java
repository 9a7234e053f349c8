/*
 * Turns uncaught exceptions into crash log files and uploads them. install puts a handler in front
 * of the existing one. On a crash, saveReport writes the app version, device, Android release and
 * stack trace to a file under ReportPaths.logDir, then posts a notification that opens
 * CrashReportDialog with the file name and exception text. At launch, or when the gallery opens,
 * reportLaunch starts one ReportSender thread per file left in that directory. Each sender posts
 * its file and deletes it only after a non-null reply, so unsent files are tried again next time.
 */
package com.jb.zcamera.report;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.info.AppUtil;
import com.jb.zcamera.log.DebugLog;
import com.seals.camera360.selfie.beauty.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Crash reports: a crash is written to a log file under {@link ReportPaths#logDir} and a
 * notification (id 666) offers to send it ({@link CrashReportDialog}); its sender posts it with
 * its stack trace to the app's server and deletes it once the server has it.
 */
public class ReportManager {

    private static final String TAG = "ReportManager";
    /**
     * A fixed id, so a later crash's notification replaces the earlier one instead of adding a
     * second.
     */
    private static final int NOTIFICATION_ID = 666;
    private static final String CHANNEL = "crash_report";

    private static ReportManager sInstance;

    public static synchronized ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    /** At launch, sends the reports the last crashes left. */
    public void reportLaunch() {
        // listFiles gives null when the directory does not exist or cannot be read, for example
        // before any crash was saved; then there is nothing to send.
        File[] files = new File(ReportPaths.logDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                ReportSender sender = new ReportSender();
                sender.setReportFileName(file.getName());
                // Files found at launch carry no exception text, so the stack field is sent empty
                // and only the log holds the trace.
                sender.setReportStack("");
                sender.start();
            }
        }
    }

    /** The gallery can be the app's entry (another app's pick): it sends the leftover reports too. */
    public void onGalleryOpen() {
        reportLaunch();
    }

    /** Makes every uncaught exception a report, then lets the handler before it end the app. */
    public void install(final Context context) {
        // Captured before it is replaced, so the crash still goes on to the handler that was
        // installed first.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Saving comes first, while the process still runs; the previous handler gets the
                // exception afterwards.
                saveReport(context, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /** Writes the report of {@code e} and posts the notification that opens the dialog to send it. */
    public String saveReport(Context context, Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        String name = "crash_" + System.currentTimeMillis() + ".log";
        // The path is logDir joined directly to the name, as ReportSender builds it too, so logDir
        // has to end with a separator.
        File file = new File(ReportPaths.logDir + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("version " + AppUtil.getAppVersion() + ", " + Build.MODEL + ", Android "
                    + Build.VERSION.RELEASE + "\n" + stack).getBytes(StandardCharsets.UTF_8));
        } catch (IOException io) {
            DebugLog.error(TAG, "report not written", io);
            // When the log cannot be written, no notification is posted and null is returned, so
            // callers must handle a null name.
            return null;
        }
        Intent intent = new Intent(context, CrashReportDialog.class)
                .putExtra("REPORT_FILE_NAME", name)
                .putExtra("REPORT_STACK", String.valueOf(e))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras become
        // the newest crash's file name and exception.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0, and creating a channel that already exists leaves
        // it unchanged, so doing this on every crash has no further effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.report_send),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.report_message))
                .setContentText(context.getString(R.string.report_send))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
        return name;
    }

    /** Sends one report on its own thread. */
    public class ReportSender extends Thread {

        private String reportFileName;
        private String reportStack;

        /**
         * Both setters must be called before start(); run reads the fields on the new thread, and
         * start() makes values set before it visible there.
         */
        public void setReportFileName(String reportFileName) {
            this.reportFileName = reportFileName;
        }

        public void setReportStack(String reportStack) {
            this.reportStack = reportStack;
        }

        @Override
        public void run() {
            File file = new File(ReportPaths.logDir + reportFileName);
            // A missing or unreadable file gives an empty log instead of an exception, and the
            // post still goes out.
            String log = read(file);
            String reply = HttpUtil.post("/report/crash", "file", reportFileName, "stack", reportStack,
                    "log", log, "version", AppUtil.getAppVersion(), "device", Build.MODEL,
                    "android", Build.VERSION.RELEASE);
            // A null reply counts as not delivered: the file stays and the next reportLaunch sends
            // it again.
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
            // Reads in 8 KB chunks until read returns -1 at end of file, then decodes as UTF-8 to
            // match how saveReport wrote the bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
