/*
 * Checks the picture picker's two buttons: nl starts a camera capture whose output file lies in
 * BitmapFileSaver's image folder, and nm starts an image picker. A cancelled capture leaves the
 * screen open, while a picked image finishes it with CAMERA_SELECT as the result code and the
 * picked URI as the result data.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonalPicturePWActivityTest {

    @Test
    public void cameraWritesToImageFolderAndRequestCodeComesBackAsResult() {
        PersonalPicturePWActivity activity = Robolectric.buildActivity(PersonalPicturePWActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.nl).performClick();
        // The request code is CAMERA_TAKE and the output path is activity.name inside the image
        // directory.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(PersonalPicturePWActivity.CAMERA_TAKE, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(BitmapFileSaver.getImageDirectory(), activity.name).getPath(), output.getPath());

        // A cancelled camera leaves the picker open.
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.nm).performClick();
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // The picked URI is an example; on RESULT_OK the screen passes it back unchanged and
        // finishes.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, picked);
        assertTrue(activity.isFinishing());
        assertEquals(PersonalPicturePWActivity.CAMERA_SELECT, shadow.getResultCode());
        assertEquals(picked.getData(), shadow.getResultIntent().getData());
    }
}
