/*
 * Stand-in for ExoPlayer 2.6's DataSource (stubs/): MediaPlayer reads the media itself.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
