/*
 * Stand-in for ExoPlayer 2.6's ExtractorsFactory (stubs/): MediaPlayer reads the container itself.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
