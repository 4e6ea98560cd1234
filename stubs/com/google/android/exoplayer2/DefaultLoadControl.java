/*
 * Stand-in for ExoPlayer 2.6's DefaultLoadControl (stubs/): MediaPlayer controls its own loading.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
