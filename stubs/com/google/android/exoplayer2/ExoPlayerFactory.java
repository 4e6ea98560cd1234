/*
 * Stand-in for ExoPlayer 2.6's ExoPlayerFactory (stubs/). The track selector and load control
 * have no part in the MediaPlayer that SimpleExoPlayer hands on to.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
