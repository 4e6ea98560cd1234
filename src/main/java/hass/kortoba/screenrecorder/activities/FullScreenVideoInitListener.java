/*
 * Receives the looping media source built through VideoUtils and stores it on the owning
 * FullScreenVideoActivity; the volume argument is ignored.
 */
package hass.kortoba.screenrecorder.activities;

import com.google.android.exoplayer2.source.LoopingMediaSource;

import hass.kortoba.screenrecorder.utils.VideoUtils;

class FullScreenVideoInitListener implements VideoUtils.OnInitExoPlayerListener {

    final FullScreenVideoActivity activity;

    FullScreenVideoInitListener(FullScreenVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitExoPlayerListener(LoopingMediaSource loopingSource, float lastVolume) {
        // Each callback replaces any source stored earlier on the activity.
        this.activity.loopingSource = loopingSource;
    }
}
