/*
 * Stand-in for ExoPlayer 2.6's ExoPlaybackException (stubs/): the error that SimpleExoPlayer
 * hands to its listeners.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
