/*
 * Checks what PictureViewActivity shows when opened through startPictureViewActivityAndStartShare
 * for a picture saved with ImageUtils.saveBitmap. A full-screen ad loaded by ShareAdManager must
 * appear on the first opening only, and not at all for a VIP. The share sheet must list an
 * activity registered for ACTION_SEND of images. The shown helper finds showing dialogs by a view
 * id they contain, and save returns the uri its callback reported.
 */
package com.jb.zcamera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.vip.VipStatus;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    /** The showing dialog that has the view {@code id}, or null. */
    private static Dialog shown(int id) {
        // Searches every dialog ShadowDialog has recorded, so an earlier dialog still showing can
        // be returned. The first match in that list wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** A picture saved as the editor saves one, at {@code time}; its address. */
    private static Uri save(Activity editor, long time) {
        final Uri[] saved = new Uri[1];
        ImageUtils.saveBitmap(editor, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), FileUtils.getSaveDirectory(),
                "zcamera-" + ImageUtils.formatTime(time) + ".jpg", new FileUtils.SaveCallback() {
                    @Override
                    public void onSaved(String path, Uri uri, int orientation) {
                        saved[0] = uri;
                    }
                });
        // The uri is read right after the call, so this returns null unless saveBitmap runs its
        // callback before returning.
        return saved[0];
    }

    @Test
    public void fullScreenAdLoadedOnSaveShowsOnceAndNeverForAVip() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        Uri saved = save(editor, 1000);
        // The saving screen loads the ad, then opens the picture to share.
        ShareAdManager.getInstance().loadAd(editor, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the same picture twice: the ad must appear on pass 0 and be absent on pass 1, so
        // one load yields one showing.
        for (int open = 0; open < 2; open++) {
            PictureViewActivity.startPictureViewActivityAndStartShare(editor, false, saved);
            Robolectric.buildActivity(PictureViewActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
            Dialog ad = shown(R.id.ad_close);
            // open == 0 holds only on the first pass, so the ad must be found then and must be
            // missing afterwards.
            assertEquals(open == 0, ad != null);
            if (ad != null) {
                ad.findViewById(R.id.ad_close).performClick();
            }
        }

        // An ad held when the user became a VIP is not shown.
        ShareAdManager.getInstance().loadAd(editor, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad is loaded before the VIP flag is set, so this checks the flag at show time, not
        // at load time.
        VipStatus.setVip(true);
        PictureViewActivity.startPictureViewActivityAndStartShare(editor, false, saved);
        Robolectric.buildActivity(PictureViewActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        assertNull(shown(R.id.ad_close));
        // The share sheet still opens for a VIP; only the ad is left out.
        assertTrue(shown(R.id.o1).isShowing());
    }

    @Test
    public void savedPictureOpensWithTheShareSheet() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName share = new ComponentName("com.example.a", "com.example.a.Share");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(share, filter);
        Uri saved = save(editor, 0);

        PictureViewActivity.startPictureViewActivityAndStartShare(editor, false, saved);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Robolectric.buildActivity(PictureViewActivity.class, intent).setup();

        Dialog sheet = shown(R.id.o1);
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.o1);
        // The same id o1 finds the sheet's dialog in shown and its GridView through findViewById,
        // and item 0 must be the registered package.
        assertEquals("com.example.a", ((com.jb.zcamera.image.shareimage.ShareImageItem.ItemData) grid.getAdapter().getItem(0)).getPackageName());
    }
}
