/*
 * Stand-in for ExoPlayer 2.6's LoadControl (stubs/): MediaPlayer controls its own loading.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
