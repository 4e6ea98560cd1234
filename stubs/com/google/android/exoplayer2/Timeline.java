/*
 * Stand-in for ExoPlayer 2.6's Timeline (stubs/): only the type, as the listener names it.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
