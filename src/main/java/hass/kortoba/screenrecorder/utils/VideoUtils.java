/*
 * Builds a SimpleExoPlayer that renders one URI into a TextureView, loops it endlessly, starts at
 * a given millisecond offset, and plays muted or with its default volume. Paths containing ".mp4"
 * are read with the extractor source and anything else as HLS. The chosen source is wrapped in a
 * LoopingMediaSource. The optional listener receives that source and the player's starting volume
 * before the player is returned. Nothing here releases the player.
 */
package hass.kortoba.screenrecorder.utils;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoUtils {


    public static SimpleExoPlayer getMyExoPlayer(Uri uri, Context context, TextureView textureView, int seekToMiliseconds, boolean withSound,
                                                 OnInitExoPlayerListener onInitExoPlayerListener) {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        SimpleExoPlayer player =
                ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        // The volume is read before any muting, so it can be restored; the listener also receives
        // it.
        float lastVolume = player.getVolume();

        //EXO PLAYER
        BandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "myScoop"), bandwidthMeter1);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = null;
        // Matches ".mp4" anywhere in the path, so "/clip.mp4.m3u8" is also read by the extractor
        // rather than as HLS.
        if (uri.getPath().trim().contains(".mp4")) {
            videoSource = new ExtractorMediaSource(uri,
                    dataSourceFactory, extractorsFactory, null, null);
        } else {
            // The 1 is the minimum retry count for failed loads in this HlsMediaSource
            // constructor.
            videoSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);
        }
        /*
         * the video will loop
         *
         * */
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        // The TextureView is attached before prepare, so the first decoded frame is drawn into it.
        player.setVideoTextureView(textureView);
        player.prepare(loopingSource);
        // The seek is requested after prepare and takes milliseconds from the start of the media.
        player.seekTo(seekToMiliseconds);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        if (withSound) {
            player.setVolume(lastVolume);
        } else {
            // Setting the volume to 0 mutes the audio without removing its track, so lastVolume
            // can restore sound later.
            player.setVolume(0f);
        }

        if (onInitExoPlayerListener != null) {
            // Called synchronously, after the player is prepared and its volume set.
            onInitExoPlayerListener.onInitExoPlayerListener(loopingSource, lastVolume);
        }

        return player;
    }

    public interface OnInitExoPlayerListener {
        void onInitExoPlayerListener(LoopingMediaSource loopingSource, float lastVolume);
    }

}
