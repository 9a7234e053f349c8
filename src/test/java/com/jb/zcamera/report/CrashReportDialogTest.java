/*
 * Runs the crash report path end to end. ReportManager saves a report for a thrown exception,
 * which writes a log file and posts a notification whose content intent opens CrashReportDialog.
 * One dialog is answered with a88, which the test checks posts the report to the base class's
 * server and deletes the log. A second report is closed with a89, and its log is deleted without
 * sending. A later launch through home to the gallery then shows that the declined report is never
 * sent.
 */
package com.jb.zcamera.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.gallery.MediaStoreStandIn;
import com.jb.zcamera.gallery.common.GalleryActivityTest;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportDialogTest extends ServerTestBase {

    @Test
    public void aCrashIsReportedAndSendPostsItToTheServerAndCloseDropsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = ReportManager.getInstance().saveReport(context, new IllegalStateException("boom"));
        File log = new File(ReportPaths.logDir + name);
        assertTrue(log.exists());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id the report path posts it with; its saved
        // intent is what a tap on it would start.
        Notification notification = shadowOf(notifications).getNotification(666);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, open).setup().get();
        // Opening the dialog clears the notification, so none is left.
        assertEquals(0, shadowOf(notifications).size());
        dialog.findViewById(R.id.a88).performClick();
        assertTrue(dialog.isFinishing());
        // Sending finishes off the main thread, so the test polls until the server holds a report
        // and the log file is gone.
        waitFor(() -> !server.getReports().isEmpty() && !log.exists());
        Map<String, String> sent = server.getReports().get(0);
        assertEquals(name, sent.get("file"));
        assertEquals("java.lang.IllegalStateException: boom", sent.get("stack"));
        assertTrue(sent.get("log").contains("IllegalStateException: boom"));

        String declined = ReportManager.getInstance().saveReport(context, new IllegalStateException("again"));
        notification = shadowOf(notifications).getNotification(666);
        CrashReportDialog closed = Robolectric.buildActivity(CrashReportDialog.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        closed.findViewById(R.id.a89).performClick();
        assertTrue(closed.isFinishing());
        assertFalse(new File(ReportPaths.logDir + declined).exists());
        // The next launch, through the home page to the gallery, has nothing left to send.
        MediaStoreStandIn.register();
        GalleryActivityTest.openFromHome(R.id.w9);
        // Still one report: only the first, sent report ever reached the server.
        assertEquals(1, server.getReports().size());
    }
}
