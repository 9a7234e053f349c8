/*
 * Drives the ShareAdManager singleton through one ad cycle inside a Robolectric activity: loadAd,
 * draining the main looper, showAd, then checks on the newest dialog and a click on its close
 * view. getInstance returns shared state, so the assertions depend on this order: load, then idle,
 * then show.
 */
package com.jb.zcamera.image.shareimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAdManagerTest {

    @Test
    public void fullScreenAdAfterSaveLoadsShowsOnceAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareAdManager manager = ShareAdManager.getInstance();

        manager.loadAd(activity, true);
        // Robolectric's main looper is paused, so anything the load posts runs only when the
        // looper is drained. Without this step hasAdLoaded would still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.hasAdLoaded());

        manager.showAd(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sample app", ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.ad_download)).getText().toString());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.ad_choice_layout)).getChildCount());
        // Shown once, the ad is used up until the next load.
        assertFalse(manager.hasAdLoaded());

        // The dialog must hide after a click on its close view.
        dialog.findViewById(R.id.ad_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
