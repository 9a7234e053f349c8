/*
 * Robolectric tests for AboutActivity. One test builds the screen directly, checks its version
 * text, and reads the intent that each click starts. The other test reaches the screen from the
 * settings screen and runs the update check twice, first before and then after writing a version
 * file under the folder inherited from ServerTestBase. Both tests read started intents from the
 * activity's shadow as a queue in the order the clicks produced them, so each click is followed by
 * its own read.
 */
package com.jb.zcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.ui.MessageDialog;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends ServerTestBase {

    @Test
    public void showsTheVersionAndOpensRateShareLegalAndFeedback() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0 (channel 200, config 0)", ((TextView) activity.findViewById(R.id.dw)).getText().toString());

        activity.findViewById(R.id.dx).performClick();
        // getNextStartedActivity removes the intent it returns, so each read consumes the intent
        // of the click just before it; a click left unread would shift every later assertion by
        // one.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dz).performClick();
        // The click starts a chooser, so the share intent itself sits inside the chooser's
        // EXTRA_INTENT extra rather than on the outer intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.b3) + "https://goo.gl/TosZOe", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.e1).performClick();
        assertEquals(AboutActivity.about_webbrlegal_url_en, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dv).performClick();
        // The main looper is run before reading, so any start that was posted rather than done
        // inline has happened by the time the intent is read.
        shadowMainLooper().idle();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.j6).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheServersNewerVersion() throws Exception {
        // Going through the settings screen hands the about screen the exact intent that settings
        // starts, instead of a bare one.
        SettingActivity settings = SettingActivityTest.fromLauncher();
        settings.findViewById(R.id.g7).performClick();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.dy).performClick();
        // waitFor is inherited from ServerTestBase; it polls until the latest dialog is a
        // MessageDialog, because the check does not answer within the click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest.isShowing());
        assertEquals(activity.getString(R.string.l4),
                ((TextView) latest.findViewById(R.id.message_dialog_message)).getText().toString());
        latest.dismiss();

        // Published as the README says: the server's data folder names the release.
        Files.write(new File(folder.getRoot(), "server/latest-version.txt").toPath(),
                "1.2\nmarket://details?id=com.example.newer\n".getBytes(StandardCharsets.UTF_8));
        // With the file in place, the second check must end in an AlertDialog offer; the file's
        // first line is the version named in its message, and the second line is the link its
        // positive button opens.
        activity.findViewById(R.id.dy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.about_update_found, "1.2"),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // The link comes from the file's second line, not from this app's own package name.
        assertEquals("market://details?id=com.example.newer", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
