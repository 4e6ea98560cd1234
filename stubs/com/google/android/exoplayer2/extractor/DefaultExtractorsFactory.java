/*
 * Stand-in for ExoPlayer 2.6's DefaultExtractorsFactory (stubs/): MediaPlayer reads the container
 * itself.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
