/*
 * Plays one recording full screen, in a loop. The path comes in the "full_screen_video_url"
 * extra. VideoControllerManager wires the play button and seek bar to the player, and its timer
 * keeps the seek bar and the time label up to date. The listeners read and write ivPlay,
 * isLoadedVideoTheFirst and loopingSource.
 */
package hass.kortoba.screenrecorder.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.managers.VideoControllerManager;
import hass.kortoba.screenrecorder.utils.VideoUtils;

public class FullScreenVideoActivity extends BaseActivity {

    ImageView ivPlay;
    boolean isLoadedVideoTheFirst;
    LoopingMediaSource loopingSource;

    private SimpleExoPlayer player;
    private VideoControllerManager videoControllerManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        ivPlay = findViewById(R.id.ivPlay);

        Uri uri = Uri.parse(getIntent().getStringExtra("full_screen_video_url"));
        player = VideoUtils.getMyExoPlayer(uri, this, findViewById(R.id.textureView), 0, true,
                new FullScreenVideoInitListener(this));
        player.addListener(new FullScreenVideoEventListener(this));
        player.setPlayWhenReady(true);

        videoControllerManager = new VideoControllerManager(this, player, findViewById(R.id.seekBar),
                ivPlay, findViewById(R.id.tvTime));
        videoControllerManager.videoTimerManager.updateProgressBar();
    }

    @Override
    protected void onDestroy() {
        videoControllerManager.videoTimerManager.onCancelTimer();
        player.release();
        super.onDestroy();
    }
}
