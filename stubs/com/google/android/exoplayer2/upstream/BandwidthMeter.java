/*
 * Stand-in for ExoPlayer 2.6's BandwidthMeter (stubs/): MediaPlayer measures its own loading.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
