/*
 * Stand-in for ExoPlayer 2.6's TrackSelector (stubs/): MediaPlayer selects its own tracks.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
