/*
 * Opens PictureViewActivity on one JPEG written to the save directory and taps the edit control.
 * It checks that ImageEditActivity is started for result, with request code 258, on the shown
 * picture's uri. It then feeds back an OK result carrying a second saved picture and expects the
 * pager to hold two items with the new one first.
 */
package com.jb.zcamera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.storage.FileUtils;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewViewTest {

    /**
     * Writes a 40 by 30 blue JPEG at quality 90 into FileUtils' save directory and returns its
     * file uri. A repeated name overwrites the earlier file, since FileOutputStream truncates.
     */
    private static Uri photo(String name) throws Exception {
        File file = new File(FileUtils.getSaveDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void editFromThePreviewOpensTheEditorAndItsSaveJoinsThePager() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, photo("seen.jpg"));
        view.setClassName("com.seals.camera360.selfie.beauty", PictureViewActivity.class.getName());
        ActivityController<PictureViewActivity> controller = Robolectric.buildActivity(PictureViewActivity.class, view).setup();
        PictureViewActivity preview = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager is taken as the first child of the content view, so the cast depends on the
        // activity placing ImagePreviewView there.
        ImagePreviewView pager = (ImagePreviewView) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getData().size());

        preview.findViewById(R.id.a1q).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(258, edit.requestCode);
        assertEquals(pager.getData().get(0).mUri, edit.intent.getData());

        // the editor's saved picture comes back and is shown first
        Uri saved = photo("zcamera-20261216_080000.jpg");
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(saved));
        // Draining the looper lets the activity's handling of the result reach the pager before
        // its data is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getData().size());
        assertEquals(saved, pager.getData().get(0).mUri);
        assertNotNull(preview.findViewById(R.id.title));
    }
}
