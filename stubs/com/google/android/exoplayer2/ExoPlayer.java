/*
 * Stand-in for ExoPlayer 2.6's ExoPlayer (stubs/): the player type and its listener.
 */
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
