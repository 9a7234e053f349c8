/*
 * Plays the video whose path arrives in the intent, looping it in a full-screen VideoView. The
 * static starter puts the path and a private flag into the intent for onCreate to read. A private
 * video is first decrypted to a separate file, which is deleted in onDestroy. A missing path, or a
 * decryption that yields no file, closes the screen at once.
 */
package com.jb.zcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.jb.zcamera.gallery.encrypt.EncryptManager;

import java.io.File;

/**
 * The dynamic-photo screen: the short video plays in a loop, as the camera recorded it (its
 * filters need the GL renderer, a stand-in here). A private one is decrypted to a copy first.
 */
public class VideoEditActivity extends Activity {

    /**
     * Keys shared by startVideoEditActivity and onCreate, so both must use the same strings.
     */
    private static final String EXTRA_PATH = "com.jb.zcamera.extra.VIDEO_PATH";
    private static final String EXTRA_PRIVATE = "com.jb.zcamera.extra.PRIVATE";

    /**
     * Set only for a private video, and it is the copy that onDestroy removes.
     */
    private File decrypted;

    public static void startVideoEditActivity(Activity activity, String path, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_PRIVATE, isPrivate);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path == null) {
            finish();
            return;
        }
        File file = new File(path);
        if (getIntent().getBooleanExtra(EXTRA_PRIVATE, false)) {
            // The playable copy replaces the original path. A null result is caught by the check
            // below.
            decrypted = EncryptManager.decryptToFile(this, Uri.fromFile(file), false);
            file = decrypted;
        }
        if (file == null) {
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // Looping is set once the player is prepared, because the MediaPlayer only exists from
        // then on.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
            }
        });
        videoView.setVideoURI(Uri.fromFile(file));
        // VideoView holds the start request until the player is prepared.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decrypted != null) {
            // Removes only the decrypted copy, so no plain version of a private video is left
            // behind. The original file is untouched.
            decrypted.delete();
        }
    }
}
