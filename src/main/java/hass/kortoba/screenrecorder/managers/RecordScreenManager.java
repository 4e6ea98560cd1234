/*
 * Records the device screen to a video file through one shared instance. After
 * onInitRecordScreenManager supplies the activity, a screen-capture permission yields a
 * MediaProjection, the MediaRecorder is prepared, and a full-screen overlay counts down before a
 * virtual display mirrors the screen into the recorder's input surface. If starting the recorder
 * throws, RecordScreenBackUpManager records from the same projection instead, and
 * isGoBackUpRecording routes the later teardown and the reported video path to it. While
 * recording, a Handler ticks every 100 ms to update an ongoing notification and the activity's
 * duration text, and it stops the recording once the max duration preference is reached. Stopping,
 * whether by the caller or through the projection's onStop callback, resets the recorder, tears
 * down the display or the fallback encoders, and removes the notification.
 */
package hass.kortoba.screenrecorder.managers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import hass.kortoba.screenrecorder.MainActivity;
import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.utils.FileUtils;
import hass.kortoba.screenrecorder.utils.SharePreferenceUtils;

public class RecordScreenManager {

    /**
     * TAG also serves as the name of the virtual display created in createVirtualDisplay.
     */
    private static final String TAG = "MainActivity";
    /**
     * Maps a display rotation to a recorder orientation hint in degrees; it is filled in the
     * static block and read in initRecorder.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * A single shared instance keeps the recorder, projection and timer alive across activities,
     * so a new MainActivity finds a recording already in progress.
     */
    public static final RecordScreenManager INSTANCE = new RecordScreenManager();

    public boolean isRecording() {
        return isRecording;
    }

    private boolean isRecording = false;
    /**
     * Set when the fallback RecordScreenBackUpManager took over; it decides which teardown runs
     * and which video path is reported, and onRemoveNotification clears it.
     */
    private boolean isGoBackUpRecording = false;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    /**
     * Output file chosen in initRecorder and handed to MainActivity when the recording UI is
     * removed.
     */
    private String videoPath;

    private WindowManager mWindowManager;
    private Point screenSize;
    private MediaProjectionCallback mMediaProjectionCallback;
    private int mScreenDensity;

    private Activity activity;


    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);

    }

    /**
     * Must run before any other method, because every other path dereferences the recorder,
     * projection manager and screen size set here. Calling it again, as a new MainActivity does,
     * releases the recorder and makes a new one, but keeps the one that is recording.
     */
    public void onInitRecordScreenManager(Activity activity) {
        this.activity = activity;
        if (!isRecording) {
            if (mMediaRecorder != null) mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();
        }
        mProjectionManager = (MediaProjectionManager) activity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        mScreenDensity = metrics.densityDpi;
    }

    /**
     * Turns the permission result into a MediaProjection and registers the callback that cleans up
     * when the projection stops, then starts the countdown.
     */
    public void onActivityResult(int resultCode, Intent data) {
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        onAddCountDownView();
    }

    public void requestScreenshotPermission(int screenshotRequest) {
        // This initiates a prompt dialog for the user to confirm screen projection.
        if (mMediaProjection == null) {
            activity.startActivityForResult(
                    mProjectionManager.createScreenCaptureIntent(),
                    screenshotRequest);
        } else {
            onAddCountDownView();
        }
    }

    /**
     * Prepares the recorder first so it is ready when the countdown ends, then shows a full-screen
     * overlay TextView that counts down before recording starts.
     */
    public void onAddCountDownView() {
        initRecorder(activity);
        final TextView textView = new TextView(activity);
        textView.setTextSize(100);
        textView.setTextColor(Color.parseColor("#ff4444"));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.CENTER);

        // Together, the three checks below resolve to TYPE_SYSTEM_ALERT below O and to
        // TYPE_APPLICATION_OVERLAY on O and above, so every API level gets a type.
        int LAYOUT_FLAG;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            LAYOUT_FLAG = 0;
        }

        // Android O and above use TYPE_APPLICATION_OVERLAY for overlay windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Platforms before M fall back to a system alert window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the windows underneath, and the translucent
        // format lets the screen show around the red digits.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER;
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // If adding the overlay throws, the exception is swallowed, and neither the animation nor
        // the recording starts.
        try {
            params.gravity = Gravity.CENTER;
            mWindowManager.addView(textView, params);
            onRunAnimation(textView);
        } catch (Exception e) {
        }
    }

    /**
     * Repeat counter shared by the two animator listeners in onRunAnimation; it picks the digit
     * shown and decides when recording starts.
     */
    int count = 0;

    /**
     * The animator runs 6 times at 700 ms each, growing the text from 70 to 120. The first run
     * shows no digit. Each repeat increments count and shows 6 - count, so runs two to six show 5,
     * 4, 3, 2 and 1. During the sixth run count is 5, and reaching 120 removes the overlay and
     * starts recording, about 4.2 seconds after the start.
     */
    private void onRunAnimation(final TextView textView) {
        count = 0;
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(70f, 120f);
        objectAnimator.setDuration(700);
        objectAnimator.setRepeatCount(5);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                textView.setTextSize(animatedValue);

                // Starts recording on the last frame of the final run. Resetting count to 0
                // afterwards makes the end listener's count >= 5 check fail, so recording is not
                // started twice.
                if (count == 5 && animatedValue >= 120f) {
                    textView.clearAnimation();
                    try {
                        mWindowManager.removeViewImmediate(textView);
                    } catch (Exception e) {
                    }
                    startRecordingScreen();
                    count = 0;
                    Log.d("devlog", "onAnimationUpdate");
                }
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                count += 1;
                textView.setText("" + (6 - count));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                try {
                    // Starts recording from here only when the update listener has not already
                    // done so and reset count.
                    if (count >= 5) {
                        try {
                            mWindowManager.removeViewImmediate(textView);
                        } catch (Exception e) {
                        }
                        startRecordingScreen();
                        Log.d("devlog", "onAnimationEnd");
                    }
                } catch (Exception e) {
                    count = 0;
                }
            }
        });
        objectAnimator.start();

    }

    /**
     * Mutes or unmutes the system and music streams together. It has no effect before an activity
     * is known, and any failure of the audio calls is swallowed.
     */
    public void onMuteAudio(boolean isMute) {
        if (activity == null) return;
        try {
            if (isMute) {
                AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception e) {
        }
    }

    private void startRecordingScreen() {
        // When audio is not recorded, the system and music streams stay muted for the length of
        // the recording; stopRecordingScreen unmutes them.
        if (!SharePreferenceUtils.isRecordingAudio(activity))
            onMuteAudio(true);
        isRecording = true;
        try {
            // The order depends on whether the recorder's input surface exists yet. Without a
            // surface the recorder starts first; otherwise the display is bound to the surface
            // before the recorder starts.
            if (mMediaRecorder.getSurface() == null) {
                mMediaRecorder.start();
                mVirtualDisplay = createVirtualDisplay();
                // Without a projection no display is made, and the method returns before the UI,
                // timer and notification steps below, with isRecording already true.
                if (mVirtualDisplay == null) return;
            } else {
                mVirtualDisplay = createVirtualDisplay();
                if (mVirtualDisplay == null) return;
                mMediaRecorder.start();
            }
        } catch (Exception e) {
            // Any failure while starting hands the recording to RecordScreenBackUpManager over the
            // same projection, and the flag sends stopping and path reporting to it.
            isGoBackUpRecording = true;
            RecordScreenBackUpManager.INSTANCE.startRecording(activity, mMediaProjection);
        }
        if (activity != null && activity instanceof MainActivity)
            ((MainActivity) activity).onAddRecordingUI();
        // The count starts from zero, however the last recording ended.
        timeSwapBuff = 0L;
        startHTime = SystemClock.uptimeMillis();
        // The first tick comes after 100 ms. updateTimerThread then reposts itself every 100 ms
        // until it stops the recording or onRemoveNotification removes it.
        customHandler.postDelayed(updateTimerThread, 100);


        if (activity != null) {
            CharSequence name = activity.getResources().getString(R.string.recording);
            Intent resultIntent = new Intent(activity, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the notification returns to MainActivity; CLEAR_TOP with SINGLE_TOP reuses a
            // running instance rather than creating another.
            PendingIntent pending = PendingIntent.getActivity(activity, 0, resultIntent, 0);
            builder = new Notification.Builder(activity).setContentTitle(name)
                    .setContentText("0:00")
                    .setSmallIcon(R.drawable.ic_video).setColor(activity.getResources().getColor(R.color.colorAccent))
                    .setContentIntent(pending);
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            // On O and above, the notification goes to a low-importance channel without vibration
            // or lights, created just before notify; onRemoveNotification deletes it again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId("screen_recorder_recording_channel_name_01");
                notification = builder.build();
                name = activity.getResources().getString(R.string.screen_recorder_recording_channel_name);

                mChannel = new NotificationChannel("screen_recorder_recording_channel_name_01", name, NotificationManager.IMPORTANCE_LOW);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                notificationManager.createNotificationChannel(mChannel);
            } else {
                notification = builder.build();
            }
            // Id 0 is shared with the timer's updates and with the cancel call in
            // onRemoveNotification.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Resets the timer values and unmutes, then stops and resets the recorder so initRecorder can
     * configure it again. Last, it tears down either the display and projection or the fallback
     * encoders. Errors from stop, such as on a recorder that never started, are swallowed.
     */
    public void stopRecordingScreen() {
        startHTime = 0L;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        isRecording = false;
        onMuteAudio(false);
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
        } catch (Exception e) {
        }
        if (!isGoBackUpRecording)
            stopScreenSharing();
        else
            RecordScreenBackUpManager.INSTANCE.releaseEncoders(mMediaProjection);
        onRemoveNotification();
    }

    /**
     * Kept from startRecordingScreen so that each timer tick can rebuild the notification with the
     * new elapsed time.
     */
    Notification notification;
    NotificationManager notificationManager;
    Notification.Builder builder;

    /**
     * Tells MainActivity the recording ended, passing the path from whichever recorder made it. It
     * then removes the notification and its channel and stops the timer ticks.
     */
    public void onRemoveNotification() {
        if (activity != null && activity instanceof MainActivity) {
            if (!isGoBackUpRecording)
                ((MainActivity) activity).onRemoveRecordingUI(videoPath);
            else {
                ((MainActivity) activity).onRemoveRecordingUI(RecordScreenBackUpManager.INSTANCE.getVideoPath());
                isGoBackUpRecording = false;
            }

        }

        if (this.notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mChannel != null)
                    this.notificationManager.deleteNotificationChannel(mChannel.getId());
            }
            this.notificationManager.cancel(0);
        }
        timeSwapBuff += timeInMilliseconds;
        if (customHandler != null && updateTimerThread != null)
            customHandler.removeCallbacks(updateTimerThread);

    }

    NotificationChannel mChannel;


    /**
     * Mirrors the whole screen at its size and density into the recorder's input surface, so what
     * is drawn on screen becomes video frames; it returns null without a projection.
     */
    private VirtualDisplay createVirtualDisplay() {
        if (mMediaProjection == null) return null;
        return mMediaProjection.createVirtualDisplay(TAG,
                screenSize.x, screenSize.y, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null
                /*Handler*/);
    }

    /**
     * The setup follows MediaRecorder's state machine: sources before the output format, the
     * format before the output file and encoders, and prepare last. A call out of order throws,
     * and the catch only logs it, which leaves the recorder unprepared.
     */
    private void initRecorder(Activity activity) {
        try {
            // With the record audio setting off, the video has no sound.
            boolean isRecordingAudio = SharePreferenceUtils.isRecordingAudio(activity);
            if (isRecordingAudio)
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            videoPath = FileUtils.recordFileName();
            mMediaRecorder.setOutputFile(videoPath);

            mMediaRecorder.setVideoSize(screenSize.x, screenSize.y);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (isRecordingAudio)
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The preference is scaled by a million to bits per second, so a value of 8 gives
            // 8,000,000.
            mMediaRecorder.setVideoEncodingBitRate(SharePreferenceUtils.getRecordingBitrate(activity) * 1000 * 1000 );
            mMediaRecorder.setVideoFrameRate(30);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmutes, then releases the virtual display and stops the projection. When no display was
     * made, it returns early and keeps the projection.
     */
    private void stopScreenSharing() {
        onMuteAudio(false);
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    /**
     * Runs when the projection stops while this callback is registered, and does the same teardown
     * as stopRecordingScreen.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            } catch (Exception e) {

            }
            // Cleared even when the recorder was not started, as on the fallback path.
            mMediaProjection = null;
            if (!isGoBackUpRecording)
                stopScreenSharing();
            else {
                try {
                    RecordScreenBackUpManager.INSTANCE.releaseEncoders(mMediaProjection);
                } catch (Exception e) {
                }
            }
            isRecording = false;
            onRemoveNotification();
        }
    }

    /**
     * Unregisters the callback before stopping, so onStop does not run the teardown again.
     * Clearing the field makes the next requestScreenshotPermission ask for permission again.
     */
    public void destroyMediaProjection() {
        try {

            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            Log.i(TAG, "MediaProjection Stopped");
        } catch (Exception e) {
        }
    }

    private long startHTime = 0L;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that creates
     * the shared instance.
     */
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    /**
     * Time carried over from earlier segments; startRecordingScreen resets it to 0 so each
     * recording counts from zero.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            // A total of 75,400 ms gives secs 75, then mins 1 and secs 15, shown as "01:15".
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            // The max duration is a count of seconds, compared with all the seconds elapsed, not
            // those within the minute. A preference of 0 or less disables the automatic stop.
            if (SharePreferenceUtils.getMaxDuration(activity) > 0
                    && updatedTime / 1000 >= SharePreferenceUtils.getMaxDuration(activity)) {
                // With a max duration of 60, the first tick at or after 60,000 ms stops the
                // recording and returns without reposting, which ends the ticks.
                stopRecordingScreen();
                return;
            }
            String timer = String.format("%02d", mins) + ":"
                    + String.format("%02d", secs);
            if (builder != null && notification != null && notificationManager != null)
                builder.setContentText(timer);
            notificationManager.notify(0, builder.build());
            customHandler.postDelayed(this, 100);
            if (activity != null && activity instanceof MainActivity)
                ((MainActivity) activity).onUpdateRecordingDurationUI(timer);
        }

    };

}
