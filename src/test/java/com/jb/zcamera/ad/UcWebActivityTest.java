/*
 * Opens the landing-page web activity with a local asset link passed in the LINK extra. It checks
 * the screen title, the loaded URL and that JavaScript is on. A market link is handed to the web
 * view client directly and must start a market intent and reload the landing page. A back key
 * press must finish the activity.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UcWebActivityTest {

    @Test
    public void landingPageOpensMarketLinksGoToTheMarketAndBackCloses() {
        String landing = "file:///android_asset/landing.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UcWebActivity.class).putExtra(UcWebActivity.LINK, landing);
        UcWebActivity activity = Robolectric.buildActivity(UcWebActivity.class, intent).setup().get();

        // The title bar shows string rd whatever page is loaded.
        assertEquals(activity.getString(R.string.rd), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView webView = activity.findViewById(R.id.ac6);
        assertEquals(landing, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A market link leaves the page for the market and puts the landing page back.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.ad");
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.ad", market.getDataString());
        // After the market link is handed off, the last loaded URL is the landing page again.
        assertEquals(landing, shadowOf(webView).getLastLoadedUrl());

        // A back key down event is enough to finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
