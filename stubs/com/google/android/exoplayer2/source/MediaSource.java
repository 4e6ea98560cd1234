/*
 * Stand-in for ExoPlayer 2.6's MediaSource (stubs/): the Uri that SimpleExoPlayer hands to
 * MediaPlayer as its data source.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
