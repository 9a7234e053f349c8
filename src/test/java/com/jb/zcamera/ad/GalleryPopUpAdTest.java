/*
 * Opens the gallery from the home page through GalleryActivityTest's helper and checks its pop-up
 * ad dialog and its inline ad card. Each test runs once for a regular user, where the ad appears,
 * and once after VIP status is set, where it must not. setUp registers one camera and a media
 * store source before each test so the home page and the gallery can open.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.zcamera.gallery.MediaStoreStandIn;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.common.GalleryActivityTest;
import com.jb.zcamera.vip.Billing;
import com.jb.zcamera.vip.VipStatus;
import com.seals.camera360.selfie.beauty.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The pop-up ad of the gallery opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPopUpAdTest {

    @Before
    public void setUp() {
        // Adds camera id 0 with default info so camera lookups made while opening the home page
        // find a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MediaStoreStandIn.register();
    }

    @Test
    public void galleryShowsItsPopUpAdButNoneForAVip() {
        GalleryActivityTest.openFromHome(R.id.w9);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Sample app", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        ad.dismiss();

        // Clears the dialog records so the VIP check cannot pass or fail because of the first
        // dialog.
        ShadowDialog.reset();
        VipStatus.setVip(true);
        GalleryActivityTest.openFromHome(R.id.w9);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void galleryShowsItsAdCardWhoseNoAdsAreaOffersTheSubscriptionButNoneForAVip() {
        // Billing is connected before the gallery opens so the subscription offer can be shown
        // later. settle then completes the pending billing work from the click.
        Billing.connect();
        GalleryActivity gallery = GalleryActivityTest.openFromHome(R.id.w9);
        ViewGroup slot = gallery.findViewById(R.id.gallery_ad);
        GalleryAdView card = (GalleryAdView) slot.getChildAt(0);
        assertEquals("Sample app", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
        // Under the pages, which keep their room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gallery.findViewById(R.id.tz).getHeight() > card.getHeight());
        card.findViewById(R.id.tr).performClick();
        Billing.settle();
        Dialog offer = null;
        // Keeps the last shown dialog that contains view a_h. If none does, offer stays null and
        // the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.a_h) != null) {
                offer = dialog;
            }
        }
        assertTrue(offer.isShowing());
        offer.dismiss();

        VipStatus.setVip(true);
        gallery = GalleryActivityTest.openFromHome(R.id.w9);
        // For a VIP, the ad slot is left with no children.
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.gallery_ad)).getChildCount());
    }
}
