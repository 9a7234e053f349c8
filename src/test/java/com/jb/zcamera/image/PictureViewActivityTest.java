package com.jb.zcamera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.jb.zcamera.storage.FileUtils;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    @Test
    public void savedPictureOpensWithTheShareSheet() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName share = new ComponentName("com.example.a", "com.example.a.Share");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(share, filter);
        final Uri[] saved = new Uri[1];
        ImageUtils.saveBitmap(editor, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), FileUtils.getSaveDirectory(),
                "zcamera-" + ImageUtils.formatTime(0) + ".jpg", new FileUtils.SaveCallback() {
                    @Override
                    public void onSaved(String path, Uri uri, int orientation) {
                        saved[0] = uri;
                    }
                });

        PictureViewActivity.startPictureViewActivityAndStartShare(editor, false, saved[0]);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Robolectric.buildActivity(PictureViewActivity.class, intent).setup();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.o1);
        assertEquals("com.example.a", ((com.jb.zcamera.image.shareimage.ShareImageItem.ItemData) grid.getAdapter().getItem(0)).getPackageName());
    }
}
