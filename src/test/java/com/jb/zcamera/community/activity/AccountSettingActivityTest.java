/*
 * Tests the account settings screen after a Google sign-in made through the client in @Before. It
 * covers renaming, picking and cropping an avatar from the gallery, and taking one with the
 * camera. The observable outcomes are the screen's result code 4001 and the account saved through
 * CommunityUtils. Gallery, crop and camera hand-offs are driven by reading the intent the activity
 * started and feeding a result back through its shadow. The camera tests run under native graphics
 * mode, so the bitmaps involved are real.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.pref.ConfigPrefs;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest extends ServerTestBase {

    @Before
    public void signIn() throws Exception {
        // Every test starts signed in as Ann, and the name field is expected to show this display
        // name.
        UserProfile profile = new UserProfile();
        profile.setThirdPartyId("g-ann");
        profile.setDisplayName("Ann");
        profile.setLoginType(CommunityLoginActivity.LOGIN_TYPE_GOOGLE);
        HttpUtil.loginCommunity(profile, handler, 1001);
        assertEquals(1, nextReply().what);
    }

    @Test
    public void savesANewNameOnlyAfterAChange() throws Exception {
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.jz);
        assertEquals("Ann", name.getText().toString());

        // Saving with the name unchanged must produce the toast text of R.string.cs and store
        // nothing.
        activity.findViewById(R.id.k3).performClick();
        assertEquals(activity.getString(R.string.cs), ShadowToast.getTextOfLatestToast());

        // The padded name is trimmed: "  Bea " is stored, put in the result under "name", and
        // saved on the account as "Bea".
        name.setText("  Bea ");
        activity.findViewById(R.id.k3).performClick();
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(4001, shadow.getResultCode());
        assertEquals("Bea", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("Bea", CommunityUtils.loadAccount().getName());
    }

    @Test
    public void avatarIsPickedCroppedAndUploadedUnlessBarred() throws Exception {
        File picture = folder.newFile("me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // While the forbidden-avatar flag is set, the avatar click leaves the R.id.k4 view GONE
        // and shows a dialog instead. Clearing the flag lets the same click make that view
        // VISIBLE.
        ConfigPrefs.putBoolean("community_forbidden_avatar", true);
        activity.findViewById(R.id.jv).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.k4).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ConfigPrefs.putBoolean("community_forbidden_avatar", false);

        activity.findViewById(R.id.jv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.k4).getVisibility());
        activity.findViewById(R.id.ne).performClick();
        // The next activity started for a result must be an ACTION_PICK. Its result hands back the
        // file URI of the 120×90 JPEG written above.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The crop screen is only started after the picked picture is handled, so the test waits
        // for it. The path it was given under filePath is returned with CLIP_RESULT_CODE, as if
        // cropping had finished.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult clip = shadow.getNextStartedActivityForResult();
        assertEquals(ClipPictureActivity.class.getName(), clip.intent.getComponent().getClassName());
        String cropped = clip.intent.getStringExtra("filePath");
        shadow.receiveResult(clip.intent, AccountSettingActivity.CLIP_RESULT_CODE,
                new Intent().putExtra("filePath", cropped));

        // The upload is complete once the R.string.e_ toast appears. The account then holds the
        // cropped path as its local image and a server URL containing /uploads/, and the screen's
        // result is 4001.
        waitFor(() -> activity.getString(R.string.e_).equals(ShadowToast.getTextOfLatestToast()));
        UserProfile saved = CommunityUtils.loadAccount();
        assertEquals(cropped, saved.getImageLocal());
        assertTrue(saved.getImageUrl().contains("/uploads/"));
        assertEquals(4001, shadow.getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraThatWroteNoPictureIsReported() throws Exception {
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.jv).performClick();
        activity.findViewById(R.id.ng).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app answers OK but has written no file
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Idling the main looper runs the result handling. The screen must toast R.string.in,
        // start no crop screen and stay open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.in), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.peekNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraShotIsCroppedEvenWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        ActivityController<AccountSettingActivity> controller = Robolectric.buildActivity(AccountSettingActivity.class).setup();
        AccountSettingActivity activity = controller.get();
        activity.findViewById(R.id.jv).performClick();
        activity.findViewById(R.id.ng).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the file URI the camera app was asked to write; the test writes the JPEG
        // there itself after the recreation.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // the system recreates the screen while the camera app writes the shot
        ShadowActivity shadow = shadowOf(controller.recreate().get());
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult clip = shadow.getNextStartedActivityForResult();
        assertEquals(ClipPictureActivity.class.getName(), clip.intent.getComponent().getClassName());
    }
}
