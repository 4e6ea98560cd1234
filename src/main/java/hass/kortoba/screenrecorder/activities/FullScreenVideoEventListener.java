/*
 * Listens to ExoPlayer events for FullScreenVideoActivity and acts only when the player becomes
 * ready, marking ivPlay as selected the first time a video loads. The timeline, track and loading
 * callbacks reset isCalledBuffering, and the other callbacks do nothing. State is shared through
 * the activity's package-visible ivPlay and isLoadedVideoTheFirst fields.
 */
package hass.kortoba.screenrecorder.activities;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

class FullScreenVideoEventListener implements ExoPlayer.EventListener {

    final FullScreenVideoActivity activity;
    boolean isCalledBuffering;

    FullScreenVideoEventListener(FullScreenVideoActivity activity) {
        this.activity = activity;
        this.isCalledBuffering = false;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        isCalledBuffering = false;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        isCalledBuffering = false;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        isCalledBuffering = false;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The activity's isLoadedVideoTheFirst flag makes this run once, so later READY
        // transitions leave ivPlay alone. A null ivPlay skips the update without setting the flag,
        // so the next READY event tries again.
        if (playbackState == Player.STATE_READY) {
            if (activity.ivPlay != null && !activity.isLoadedVideoTheFirst) {
                activity.ivPlay.setSelected(true);
                activity.isLoadedVideoTheFirst = true;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
