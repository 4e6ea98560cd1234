/*
 * Stand-in for ExoPlayer 2.6's DefaultBandwidthMeter (stubs/): MediaPlayer measures its own loading.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
