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

    private static Intent report(String file) {
        return new Intent(RuntimeEnvironment.getApplication(), CrashReportDialog.class)
                .putExtra("REPORT_FILE_NAME", file).putExtra("REPORT_STACK", "java.lang.IllegalStateException: boom");
    }

    @Test
    public void aCrashIsReportedAndSendPostsItToTheServerAndCloseOnlyCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = ReportManager.getInstance().saveReport(context, new IllegalStateException("boom"));
        File log = new File(ReportPaths.logDir + name);
        assertTrue(log.exists());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(666);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, open).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        dialog.findViewById(R.id.a88).performClick();
        assertTrue(dialog.isFinishing());
        waitFor(() -> !server.getReports().isEmpty() && !log.exists());
        Map<String, String> sent = server.getReports().get(0);
        assertEquals(name, sent.get("file"));
        assertEquals("java.lang.IllegalStateException: boom", sent.get("stack"));
        assertTrue(sent.get("log").contains("IllegalStateException: boom"));

        CrashReportDialog closed = Robolectric.buildActivity(CrashReportDialog.class, report("crash2.log")).setup().get();
        closed.findViewById(R.id.a89).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(1, server.getReports().size());
        assertFalse(new File(ReportPaths.logDir + "crash2.log").exists());
    }
}
