/*
 * Tests the two singleton pop-up ad helpers on a resumed activity. Each test loads an ad, idles
 * the main looper so it shows as an AlertDialog, and reads the dialog's views. It then closes the
 * dialog through its corner button or its call to action, and clears the helper's listener at the
 * end.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrestrainAdUtilTest {

    @Test
    public void galleryPopUpLoadsShowsAndClosesWithItsCornerButton() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();

        // The activity is resumed and force is true, so once the looper runs the loaded ad shows
        // at once.
        PrestrainAdUtil.getInstance().preloadAd(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sample app", ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.ad_download)).getText().toString());
        // Each showing adds one to the "shown_2132" counter in the "ad_control" preferences, which
        // is 1 after this first showing.
        assertEquals(1, activity.getSharedPreferences("ad_control", Context.MODE_PRIVATE).getInt("shown_2132", 0));

        // The close button is the last child added to the ad layout.
        ViewGroup adLayout = (ViewGroup) dialog.findViewById(R.id.ad_layout);
        adLayout.getChildAt(adLayout.getChildCount() - 1).performClick();
        assertFalse(dialog.isShowing());
        // Detaches the activity from the singleton so a later test does not get its callbacks.
        PrestrainAdUtil.getInstance().clearListener(activity);
    }

    @Test
    public void storePopUpShowsAndItsCallToActionOpensTheAdAndCloses() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();

        // With force true, the store pop-up shows as soon as its load finishes on the looper.
        PrestrainAdUtil2.getInstance().loadAd(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A plain ad shown without any ad network.",
                ((TextView) dialog.findViewById(R.id.ad_context)).getText().toString());

        // The call to action starts a VIEW intent and dismisses the dialog.
        dialog.findViewById(R.id.ad_download).performClick();
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertFalse(dialog.isShowing());

        // The ad was used up: asking again with force set neither shows it nor loads another.
        PrestrainAdUtil2.getInstance().showAdIfReady(activity, true);
        // The latest dialog is still the same object, so no new dialog was made.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        PrestrainAdUtil2.getInstance().clearListener(activity);
    }
}
