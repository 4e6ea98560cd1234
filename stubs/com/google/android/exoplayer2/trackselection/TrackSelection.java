/*
 * Stand-in for ExoPlayer 2.6's TrackSelection (stubs/): MediaPlayer selects its own tracks.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
