/*
 * Starts the crop screen on a 400×300 JPEG written to a temporary folder, clicks the R.id.ke view,
 * and waits for the screen to finish. It then checks that the screen returns CLIP_RESULT_CODE and
 * a filePath that decodes as a bitmap.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipPictureActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTheCropAsJpegAndReturnsItsPath() throws Exception {
        File picture = folder.newFile("shot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra("filePath", picture.getPath());
        ClipPictureActivity activity = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();
        // Idles the main looper once so that work posted during setup runs before the click.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.ke).performClick();
        // The finish can come after posted work, so the loop keeps idling the main looper and
        // sleeps 10 ms between passes. It stops when the activity finishes or after 30 s; if time
        // runs out, the result-code assertion fails.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(AccountSettingActivity.CLIP_RESULT_CODE, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        // decodeFile returns null for a missing or unreadable file, so a non-null bitmap shows
        // that the returned path names a written image.
        assertNotNull(BitmapFactory.decodeFile(path));
    }
}
