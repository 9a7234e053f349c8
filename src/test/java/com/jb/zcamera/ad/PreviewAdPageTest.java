/*
 * Checks the full-page ad views shown in the photo pager. An ad is loaded and placed in AdStore,
 * where the pages read it. Each page is attached as the activity's content and sized by show, and
 * its cover size is then checked against the screen width. A tap is traced to the landing intent,
 * and a page taken off the window must no longer open anything. AdStore is cleared at the end so
 * the held ad does not reach later tests.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.image.ImageUtils;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewAdPageTest {

    @Test
    public void pagerAdPageShowsTheHeldAdAndItsTapOpensTheLandingPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAd ad = new NativeAd(activity, "preview");
        ad.loadAd();
        // Pages take their ad from AdStore rather than from an argument, so it must be set before
        // any page is built.
        AdStore.setNativeAd(new NativeAdWrapper(ad));

        AdMediaView page = new AdMediaView(activity, false);
        activity.setContentView(page);
        page.show(3);
        assertEquals("Sample app", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Portrait: the cover spans the screen, keeping the ad image's 1200x628 ratio.
        assertEquals(ImageUtils.screenWidth, page.findViewById(R.id.image).getLayoutParams().width);
        // For example, with a screen width of 1080 the scale is 1080/1200 = 0.9, and the height is
        // (int)(628 * 0.9) = 565.
        assertEquals((int) (628 * (1.0f * ImageUtils.screenWidth / 1200)),
                page.findViewById(R.id.image).getLayoutParams().height);

        page.findViewById(R.id.f3).performClick();
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.ad", landing.getDataString());

        // Landscape image page: the cover takes two thirds of the width left by the margins.
        AdImageView landscape = new AdImageView(activity, true);
        activity.setContentView(landscape);
        landscape.show(0);
        // For example, with a screen width of 1080 and 48dp equal to 144 px, the width is (1080 -
        // 144) / 3 * 2 = 624.
        assertEquals((int) ((ImageUtils.screenWidth - ImageUtils.dpToPx(activity.getResources(), 48)) / 3.0f * 2.0f),
                landscape.findViewById(R.id.image).getLayoutParams().width);

        // Taken off the window, the page lets go of the ad: a tap opens nothing.
        activity.setContentView(new TextView(activity));
        landscape.findViewById(R.id.f3).performClick();
        // No intent was queued, so the detached page started nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        AdStore.clear();
    }
}
