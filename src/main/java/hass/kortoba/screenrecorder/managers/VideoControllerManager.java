/*
 * Connects a play button and a seek bar to an ExoPlayer, and passes the same seek bar, player and
 * time label to a VideoTimerManager. The button's selected state stands for the user's wish to
 * play, and a click toggles it together with playWhenReady. Dragging the seek bar pauses playback
 * and seeks as the thumb moves. On release, playback resumes only if the button is still selected,
 * and an optional listener is told when each drag starts and ends.
 */
package hass.kortoba.screenrecorder.managers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class VideoControllerManager {

    ImageView ivPlay;
    SeekBar seekBar;
    public VideoTimerManager videoTimerManager;
    SimpleExoPlayer player;
    /**
     * Optional; it may stay null, and each use checks it first.
     */
    OnSeekBarEventListener onSeekBarEventListener;

    public void setOnSeekBarEventListener(OnSeekBarEventListener listener) {
        this.onSeekBarEventListener = listener;
    }

    /**
     * Listeners are attached before the VideoTimerManager is made, and a null seek bar or button
     * skips its own listener.
     */
    public VideoControllerManager(Activity activity, SimpleExoPlayer player, SeekBar seekbar, ImageView ivPlay, TextView videoTimer) {
        this.player = player;
        seekBar = seekbar;
        this.ivPlay = ivPlay;
        onAddSeekBarListener();
        onAddButtonPlayListener();
        videoTimerManager = new VideoTimerManager(activity, seekBar, player, videoTimer);

    }

    private void onAddButtonPlayListener() {
        if (ivPlay != null)
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        if (!ivPlay.isSelected()) player.setPlayWhenReady(true);
                        else player.setPlayWhenReady(false);
                        ivPlay.setSelected(!ivPlay.isSelected());
                    }
                }
            });
    }

    private void onAddSeekBarListener() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    if (fromUser && player != null) {
                        // Progress is read as a percent of the duration: a 200,000 ms video at
                        // progress 25 seeks to 50,000 ms.
                        int seekTo = (int) (player.getDuration() * seekBar.getProgress() / 100L);
                        player.seekTo(seekTo);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pauses without changing ivPlay's selection, which onStopTrackingTouch reads
                    // to decide whether to resume.
                    if (player != null && player.getPlayWhenReady())
                        player.setPlayWhenReady(false);
                    if (onSeekBarEventListener != null) onSeekBarEventListener.onStartTrackingTouch();

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Resumes playback once the drag ends, only if the user was playing, since
                    // dragging paused it.
                    if (player != null && ivPlay.isSelected())
                        player.setPlayWhenReady(true);
                    if (onSeekBarEventListener != null) onSeekBarEventListener.onStopTrackingTouch();
                }
            });
        }
    }

    /**
     * Lets a caller react to the start and end of a user's drag on the seek bar.
     */
    public interface OnSeekBarEventListener {
        public void onStartTrackingTouch();

        public void onStopTrackingTouch();
    }
}
