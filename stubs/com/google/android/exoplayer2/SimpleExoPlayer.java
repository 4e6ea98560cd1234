/*
 * Stand-in for ExoPlayer 2.6's SimpleExoPlayer (stubs/): no served version has that API, so the
 * work is handed on to android.media.MediaPlayer. The media source's Uri is the data source,
 * prepared asynchronously; a LoopingMediaSource loops, and the TextureView's surface shows the
 * video. Listeners hear STATE_READY once it is prepared, and every MediaPlayer error.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean prepared;
    private boolean playWhenReady;
    private boolean looping;
    private long pendingSeekMs;
    private float volume = 1f;
    private int bufferedPercentage;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setLooping(looping);
                mp.seekTo((int) pendingSeekMs);
                if (playWhenReady) mp.start();
                for (Player.EventListener listener : listeners)
                    listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                notifyError(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
    }

    private void notifyError(Exception cause) {
        for (Player.EventListener listener : listeners)
            listener.onPlayerError(new ExoPlaybackException(cause));
    }

    public void prepare(MediaSource mediaSource) {
        looping = mediaSource instanceof LoopingMediaSource;
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            notifyError(e);
        }
    }

    /**
     * Only REPEAT_MODE_ALL sets looping, and nothing clears it. Looping is applied in onPrepared,
     * and prepare resets it from the source type. The public SimpleExoPlayer applies every repeat
     * mode, including off, at once.
     */
    public void setRepeatMode(int repeatMode) {
        if (repeatMode == Player.REPEAT_MODE_ALL) looping = true;
    }

    public void setVideoTextureView(TextureView textureView) {
        if (textureView.isAvailable())
            mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mediaPlayer.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are not told of this change here, unlike the public player, which reports it
     * through onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) mediaPlayer.start();
        else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (prepared) mediaPlayer.seekTo((int) positionMs);
        else pendingSeekMs = positionMs;
    }

    /**
     * 0 until the media is prepared.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        prepared = false;
        listeners.clear();
        mediaPlayer.release();
    }
}
