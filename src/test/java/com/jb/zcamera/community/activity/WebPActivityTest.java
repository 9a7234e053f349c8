/*
 * Checks that WebPActivity plays a fixed file path in its TextureVideoView once the player is
 * prepared. ShadowMediaPlayer is told that the path holds 3000 ms of media with no preparation
 * delay. A create listener collects every MediaPlayer built, so the test can assert that exactly
 * one player exists and that it is playing.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.jb.zcamera.community.view.TextureVideoView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPActivityTest {

    private static final String PATH = "/mnt/sdcard/105768274510645";

    @After
    public void tearDown() {
        // The create listener is static on ShadowMediaPlayer, so it is cleared after each test to
        // stop it collecting players in later tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void playsTheFixedFileAsSoonAsItIsPrepared() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });

        WebPActivity activity = Robolectric.buildActivity(WebPActivity.class).setup().get();
        // Idling the main looper lets callbacks posted during setup run before the view and the
        // player are checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        TextureVideoView view = activity.findViewById(R.id.pn);
        assertEquals(PATH, view.getVideoPath());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }
}
