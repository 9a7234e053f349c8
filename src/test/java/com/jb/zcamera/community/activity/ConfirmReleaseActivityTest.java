/*
 * Checks ConfirmReleaseActivity, the screen that publishes an edited photo to a community topic.
 * The open helper starts it the way an editor would, through startConfirmReleaseActivity, and
 * waits until the preview shows a bitmap. The first test publishes a real JPEG to topic 1 and
 * reads the post back, then has the post reported three times and expects the next publish to be
 * refused with a dialog while the screen stays open. The second test hands over bytes that are no
 * image and expects an error toast.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReleaseActivityTest extends ServerTestBase {

    private ConfirmReleaseActivity open(File photo) throws Exception {
        // A bare Activity acts as the caller so the intent startConfirmReleaseActivity fires can
        // be read from its shadow; 1 is the topic id, which the first test later reads.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmReleaseActivity.startConfirmReleaseActivity(editor, photo.getPath(), 1);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        final ConfirmReleaseActivity activity = Robolectric.buildActivity(ConfirmReleaseActivity.class, intent).setup().get();
        // The picture is shown once its copy for upload is saved.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.kj)).getDrawable() instanceof BitmapDrawable);
        return activity;
    }

    @Test
    public void publishesThePhotoInTheTopicUnlessTheAccountIsBarred() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setThirdPartyId("fb-ann");
        profile.setDisplayName("Ann");
        HttpUtil.loginCommunity(profile, handler, 1001);
        assertEquals(1, nextReply().what);
        File photo = folder.newFile("edited.jpg");
        // A real 64 by 48 JPEG at quality 90, so the screen can decode it, unlike the three bytes
        // in the last test.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ConfirmReleaseActivity activity = open(photo);
        // Clicking kw publishes; on success the screen shows toast ec and finishes, which is why
        // finishing is awaited.
        activity.findViewById(R.id.kw).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.ec), ShadowToast.getTextOfLatestToast());
        // Page 1 of topic 1; its first post carries Ann's name and an image URL under /uploads/,
        // showing the file reached the server.
        HttpUtil.requestTopicDetail(1, handler, 1001, 1);
        Post post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        assertEquals("Ann", post.getUserName());
        assertEquals(Post.TYPE_IMAGE, post.getType());
        assertTrue(post.getUrl().contains("/uploads/"));

        // Three reports bar the account from publishing: the server answers 10009 and a dialog says so.
        for (int i = 0; i < 3; i++) {
            // Three distinct reporter ids, other0 to other2, each report Ann's post; nextReply
            // drains each answer before the next.
            HttpUtil.reportInvolve("other" + i, post.getUserId(), String.valueOf(post.getId()), 1, handler, 1002);
            nextReply();
        }
        ConfirmReleaseActivity again = open(photo);
        again.findViewById(R.id.kw).performClick();
        // The refusal is a support-library AlertDialog; it is shown and the screen does not
        // finish.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeReadIsReported() throws Exception {
        File photo = folder.newFile("edited.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmReleaseActivity.startConfirmReleaseActivity(editor, photo.getPath(), 1);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        final ConfirmReleaseActivity activity = Robolectric.buildActivity(ConfirmReleaseActivity.class, intent).setup().get();
        // The test passes once the toast shows string in; there is no other assertion.
        waitFor(() -> activity.getString(R.string.in).equals(ShadowToast.getTextOfLatestToast()));
    }
}
