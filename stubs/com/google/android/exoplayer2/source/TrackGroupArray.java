/*
 * Stand-in for ExoPlayer 2.6's TrackGroupArray (stubs/): only the type, as the listener names it.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
