/*
 * Shows FacebookGuideDialog twice on a plain activity. The first time its like button is tapped,
 * which must close the dialog and start a VIEW intent for the page. The second time its close
 * button is tapped, which must close the dialog without starting anything. Each show creates a new
 * dialog, so the second checks use ShadowDialog's latest dialog.
 */
package com.jb.zcamera.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookGuideDialogTest {

    @Test
    public void likeOpensThePageAndClosesCloseOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new FacebookGuideDialog().show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Once the dialog is shown, its image view must already have a drawable.
        assertNotNull(((ImageView) dialog.findViewById(R.id.uw)).getDrawable());
        dialog.findViewById(R.id.ux).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity takes the intent off the shadow's queue. The later null check
        // therefore sees only what the close button started.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplepage", page.getDataString());

        new FacebookGuideDialog().show(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.uv).performClick();
        assertFalse(second.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
