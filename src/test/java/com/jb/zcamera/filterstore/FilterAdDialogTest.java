/*
 * Checks that FilterAdDialog follows the download progress of the one filter it was given, shows
 * an ad and closes when the ad is clicked. Progress is pushed through the shared DownloadManager
 * singleton and shows up after the main looper is idled, and an update for another filter must not
 * change the percentage. At 100 the status text changes and R.id.qs is hidden. The ad click must
 * open a market link and dismiss the dialog.
 */
package com.jb.zcamera.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jb.zcamera.filterstore.download.DownloadManager;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterAdDialogTest {

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadDialogFollowsItsFilterProgressShowsTheAdAndClosesOnItsClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterAdDialog filterAdDialog = new FilterAdDialog(activity);
        filterAdDialog.setFilterId("com.example.filter");
        filterAdDialog.show();
        // The dialog is found through ShadowAlertDialog, so FilterAdDialog is expected to show an
        // AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0%", text(dialog, R.id.qu));

        DownloadManager.getInstance().setProgress("com.example.filter", 40);
        // The 90 for another id arrives after the 40 and must be ignored, which leaves the text at
        // 40%.
        DownloadManager.getInstance().setProgress("com.example.other", 90);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", text(dialog, R.id.qu));
        // Once progress arrives, R.id.qa must be visible with the ad's name in R.id.qe.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.qa).getVisibility());
        assertEquals("Sample app", text(dialog, R.id.qe));

        DownloadManager.getInstance().setProgress("com.example.filter", 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.f8), text(dialog, R.id.qr));
        assertEquals(View.GONE, dialog.findViewById(R.id.qs).getVisibility());

        // Clicking R.id.pu must start the market Intent on the application and dismiss the dialog.
        dialog.findViewById(R.id.pu).performClick();
        assertEquals("market://details?id=com.example.ad",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        filterAdDialog.destroy();
    }
}
