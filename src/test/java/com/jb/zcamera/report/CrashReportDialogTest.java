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
import java.io.FileWriter;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportDialogTest extends ServerTestBase {

    private static Intent report(String file) {
        return new Intent(RuntimeEnvironment.getApplication(), CrashReportDialog.class)
                .putExtra("REPORT_FILE_NAME", file).putExtra("REPORT_STACK", "java.lang.IllegalStateException: boom");
    }

    @Test
    public void sendPostsTheReportToTheServerAndCloseOnlyCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(ReportPaths.logDir + "crash1.log");
        log.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("stack and device state");
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(666, new Notification());

        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, report("crash1.log")).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        dialog.findViewById(R.id.a88).performClick();
        assertTrue(dialog.isFinishing());
        waitFor(() -> !server.getReports().isEmpty() && !log.exists());
        Map<String, String> sent = server.getReports().get(0);
        assertEquals("crash1.log", sent.get("file"));
        assertEquals("java.lang.IllegalStateException: boom", sent.get("stack"));
        assertEquals("stack and device state", sent.get("log"));

        CrashReportDialog closed = Robolectric.buildActivity(CrashReportDialog.class, report("crash2.log")).setup().get();
        closed.findViewById(R.id.a89).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(1, server.getReports().size());
        assertFalse(new File(ReportPaths.logDir + "crash2.log").exists());
    }
}
