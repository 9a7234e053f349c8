/*
 * Plays a looping video from a path through a MediaPlayer that renders into a Surface built over
 * this view's SurfaceTexture. Three pieces of state work together: startWanted (set by start,
 * cleared when the texture is destroyed), the player with its prepared flag, and the surface. A
 * player is opened by start, by setVideoPath once start has been asked for, or when the texture
 * appears while start is wanted. Playback begins in onPrepared if start is wanted, or in start if
 * the player is already prepared. Each player event is passed on to the optional callback.
 */
package com.jb.zcamera.community.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a local video file on a TextureView, so the video scrolls and fades with the views around
 * it. The player starts once the file is prepared; the picture shows once the texture exists.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Told of the player's events. */
    public interface VideoPlayerCallback {
        void onCompletion(MediaPlayer mp);

        void onPrepared(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private String videoPath;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean startWanted;
    private VideoPlayerCallback callback;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    /** Sets the file to play; a new path drops the player of the old one. */
    public void setVideoPath(String path) {
        // The same path with a live player is kept as it is, so playback does not restart; a null
        // path always drops the player.
        if (path != null && path.equals(videoPath) && mediaPlayer != null) {
            return;
        }
        release();
        videoPath = path;
        // Changing the path after start reopens at once; otherwise the new file waits for start.
        if (startWanted) {
            openVideo();
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** Plays the file now, or as soon as it is prepared. */
    public void start() {
        startWanted = true;
        // With no player, one is opened, and onPrepared starts it because startWanted is now true;
        // a player still preparing is left for onPrepared to start.
        if (mediaPlayer == null) {
            openVideo();
        } else if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void openVideo() {
        if (videoPath == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // A new player counts as unprepared until its prepared listener runs.
        prepared = false;
        player.setLooping(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Setting prepared first lets later start calls go straight to mediaPlayer.start.
                prepared = true;
                if (startWanted) {
                    mp.start();
                }
                if (callback != null) {
                    callback.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error drops the player, so the next start opens a fresh one; returning false
                // makes MediaPlayer also report completion.
                release();
                return callback != null && callback.onError(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(mp, percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (callback != null) {
                    callback.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return callback != null && callback.onInfo(mp, what, extra);
            }
        });
        try {
            player.setDataSource(videoPath);
            // The texture may not exist yet; onSurfaceTextureAvailable attaches the surface when
            // it does.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Preparing asynchronously keeps the UI thread free, and the result arrives in
            // onPrepared or onError.
            player.prepareAsync();
        } catch (Exception e) {
            // A missing or unreadable file: told to the callback like a player error.
            release();
            if (callback != null) {
                callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            // Nulling the field is how start and setVideoPath know they must open a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // One Surface per texture, released in onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else if (startWanted) {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        // Clearing startWanted means a texture that comes back later does not play on its own;
        // start must be called again.
        startWanted = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the player but keeps startWanted and the surface.
        release();
    }
}
