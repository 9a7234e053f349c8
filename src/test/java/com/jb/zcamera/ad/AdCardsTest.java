/*
 * Checks that native ad cards bind their text, size and click target from a loaded ad. The library
 * ad object is loaded in the test, each card is filled with it and often a height, text is read by
 * id, and clicks are traced through the application's started intents. It also covers
 * AdViewFactory's choice of view by ad kind: the library ad, the content ad, the offline
 * AdInfoBean, and null for any other object.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.zcamera.filterstore.sticker.AdViewFactory;
import com.jb.zcamera.filterstore.sticker.StickerAdView;
import com.jb.zcamera.filterstore.sticker.StickerAdmobAdView;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCardsTest {

    private static String text(View root, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeAdCardsShowTheirAdsAndOpenTheLandingPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAd ad = new NativeAd(activity, "cards");
        // The ad is loaded before any card uses it, so the cards have a title, text and call to
        // action to bind.
        ad.loadAd();

        GalleryAdView gallery = new GalleryAdView(activity);
        gallery.load(ad, 300);
        assertEquals("Sample app", text(gallery, R.id.ad_title));
        // The height passed to load becomes the layout height of image f3, 300 here.
        assertEquals(300, gallery.findViewById(R.id.f3).getLayoutParams().height);
        gallery.findViewById(R.id.f3).performClick();
        assertEquals("market://details?id=com.example.ad",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        ImageEditAdView edit = new ImageEditAdView(activity);
        edit.load(ad);
        assertEquals("Install", text(edit, R.id.ad_button));

        StickerAdView sticker = new StickerAdView(activity);
        sticker.load(ad, 200);
        assertEquals("A plain ad shown without any ad network.", text(sticker, R.id.ad_content));

        GalleryAdmobAdView install = new GalleryAdmobAdView(activity, new NativeAppInstallAd("Puzzle", "Play now", "Get", 4.5));
        install.load(250);
        assertEquals("Puzzle", text(install, R.id.en));
        // The rating is a float, compared within 0.01.
        assertEquals(4.5f, ((RatingBar) install.findViewById(R.id.eo)).getRating(), 0.01f);
        assertEquals(250, install.findViewById(R.id.f3).getLayoutParams().height);

        StickerAdmobAdView content = AdmobViewFactory.getInstance().createStickerAdView(new NativeContentAd("News", "Daily", "Read"), activity);
        content.load(180);
        assertEquals("Daily", text(content, R.id.ey));
        // Clicking ex on the sticker card opens the same landing link as the library ad.
        content.findViewById(R.id.ex).performClick();
        assertEquals("market://details?id=com.example.ad",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // The sticker recommendation row, for each kind of ad.
        assertEquals("Sample app", text(AdViewFactory.createAdView(activity, ad), R.id.a9d));
        assertTrue(AdViewFactory.createAdView(activity, new NativeContentAd("News", "Daily", "Read")) instanceof NativeContentAdView);
        // An offline AdInfoBean card shows its text and, when clicked, opens the market link given
        // as its last argument.
        View offline = AdViewFactory.createAdView(activity,
                new AdInfoBean("Weather", "Rain alerts", null, null, "1M", "market://details?id=com.example.weather"));
        assertEquals("Rain alerts", text(offline, R.id.a9e));
        offline.performClick();
        assertEquals("market://details?id=com.example.weather",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // Any object that is not a known ad kind yields null instead of a view.
        assertNull(AdViewFactory.createAdView(activity, "not an ad"));
    }

    @Test
    public void anAppInstallAdWithoutARatingStillMakesThePhotoPagersCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null rating must not stop the card from being built; title en and button eu are still
        // filled.
        View page = AdmobViewFactory.getInstance().createAdView(new NativeAppInstallAd("Puzzle", "Play now", "Get", null), activity, false);
        assertEquals("Puzzle", text(page, R.id.en));
        assertEquals("Get", text(page, R.id.eu));
    }
}
