/*
 * Checks that FacebookShareHelper reports each share through its callback and succeeds only once
 * signed in. The callback appends ok or failed to outcomes, so the string records results in
 * order. With no current access token, a link share and a video upload must both fail. After login
 * the same two calls must both succeed, and the progress dialog must be closed after each phase.
 */
package com.jb.zcamera.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StringBuilder outcomes = new StringBuilder();

    private final FacebookShareCallback callback = new FacebookShareCallback() {
        @Override
        public void onShareSuccess() {
            outcomes.append("ok ");
        }

        @Override
        public void onShareFailed() {
            outcomes.append("failed ");
        }
    };

    @Test
    public void sharesOnlyAfterLoginThenLinkAndVideoSucceed() throws Exception {
        // Clearing the current AccessToken makes the first two calls run signed out.
        AccessToken.setCurrentAccessToken(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookShareHelper helper = new FacebookShareHelper(activity);
        File video = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 3000 zero bytes give the upload a non-empty file.
            out.write(new byte[3000]);
        }

        helper.shareLink(null, "http://127.0.0.1/#fb_filter", null, callback);
        helper.uploadVideo(video.getPath(), "clip", callback);
        // Idling the main looper lets results posted to it reach the callback before outcomes is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed failed ", outcomes.toString());
        assertFalse(helper.progressDialog.isShowing());

        helper.login(activity);
        // After login, each call is followed by its own idle, so its result is appended before the
        // next call starts.
        shadowOf(Looper.getMainLooper()).idle();
        helper.shareLink("", "http://127.0.0.1/#fb_filter", "text", callback);
        shadowOf(Looper.getMainLooper()).idle();
        helper.uploadVideo(video.getPath(), "clip", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed failed ok ok ", outcomes.toString());
        assertFalse(helper.progressDialog.isShowing());
    }
}
