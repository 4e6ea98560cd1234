/*
 * Polls an ExoPlayer every 100 ms on a background Timer and shows the result on the activity's UI
 * thread as time text, seek bar progress and buffered percentage. updateProgressBar first stops
 * any running timer and task through onCancelTimer, then schedules a fresh task. Because
 * onCancelTimer also nulls both fields, the two methods can be called in any order and any number
 * of times. The task reads the player on the timer thread and passes only formatted strings and a
 * percentage to the UI runnable.
 */
package hass.kortoba.screenrecorder.managers;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import hass.kortoba.screenrecorder.commons.TimeObject;

import java.util.Timer;
import java.util.TimerTask;

public class VideoTimerManager {
    Timer timer = new Timer();
    MyTimerTask myTimerTask;
    Activity activity;
    SeekBar seekBar;
    SimpleExoPlayer player;
    TextView mVideoLenghtTv;
    private TimeObject mTimeObject = new TimeObject();

    public VideoTimerManager(Activity activity, SeekBar seekBar, SimpleExoPlayer player, TextView tvVideoLenght) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.player = player;
        this.mVideoLenghtTv = tvVideoLenght;
    }

    public void updateProgressBar() {
        // A cancelled Timer or a TimerTask that was already scheduled cannot be scheduled again.
        // Cancelling and nulling both first means the checks below always build new ones.
        onCancelTimer();

        if (myTimerTask == null) {
            myTimerTask = new MyTimerTask();
        }
        if (timer == null) {
            timer = new Timer();
        }
        // Starts the task at once and repeats it every 100 ms until onCancelTimer is called.
        timer.schedule(myTimerTask, 0, 100);
    }

    public void onCancelTimer() {
        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    class MyTimerTask extends TimerTask {

        public MyTimerTask() {
        }

        @Override
        public void run() {
            if (player == null) {
                return;
            }

            long total = player.getDuration();
            // A zero duration would make the percentage below divide by zero, so that tick is
            // skipped.
            if (total == 0) {
                return;
            }
            long position = player.getCurrentPosition();
            final String time = mTimeObject.milliSecondsToTimer(total - position);
            final String currentTime = mTimeObject.milliSecondsToTimer(position);
            final String totalTime = mTimeObject.milliSecondsToTimer(total);
            // The long division truncates before rounding, so 4,500 ms of 9,000 ms gives 50, and
            // 4,599 ms gives 51.
            final int percent = Math.round(position * 100 / total);

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mVideoLenghtTv != null) {
                            // The length of the remaining-time string decides whether the text and
                            // progress change on this tick. The secondary progress below is
                            // updated either way.
                            if (time.length() < 5) {
                                if (seekBar != null) {
                                    // With a seek bar the text shows elapsed over total time.
                                    // Without one it shows only the remaining time.
                                    mVideoLenghtTv.setText(currentTime + " / " + totalTime);
                                } else {
                                    mVideoLenghtTv.setText(time);
                                }

                                if (seekBar != null) {
                                    seekBar.setProgress(percent);
                                }

                            }
                            if (seekBar != null && player != null) {
                                // Once the buffered bar reaches 100 it is no longer refreshed.
                                if (seekBar.getSecondaryProgress() != 100) {
                                    seekBar.setSecondaryProgress(player.getBufferedPercentage());
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
