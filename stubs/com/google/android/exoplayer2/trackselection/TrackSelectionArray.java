/*
 * Stand-in for ExoPlayer 2.6's TrackSelectionArray (stubs/): only the type, as the listener names it.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
