/*
 * Stand-in for ExoPlayer 2.6's DefaultTrackSelector (stubs/): MediaPlayer selects its own tracks.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
