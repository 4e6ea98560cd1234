/*
 * Drives MainActivity's recording flow under Robolectric. Each test taps the record button,
 * answers the screen-capture consent with a hand-made projection, and then steps the main looper
 * 10 ms at a time so the countdown, timer and notification advance with the clock. record() chains
 * those steps. projectionGranted() builds the projection, and its start call stores the app's
 * callback in projectionEnds. RecordScreenManager.INSTANCE lives for the whole process, so the
 * tests read its state directly and the after-method drops its projection. Two tests install a
 * MediaRecorder shadow that fails and register a pass-through H.264 encoder for the back-up
 * recorder.
 */
package hass.kortoba.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import hass.kortoba.screenrecorder.managers.RecordScreenManager;
import hass.kortoba.screenrecorder.utils.SharePreferenceUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private MainActivity main;
    /** How the system tells the app that its projection has ended. */
    private IMediaProjectionCallback projectionEnds;

    @Before
    public void launch() {
        // Turns the overlay permission on so the record tap goes straight to the consent request;
        // the permission test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // Frames come as the clock goes, as on a device, rather than all at once.
        ShadowChoreographer.setPaused(true);
        // launchApp builds MainActivity through setup(), so it is created, started and resumed
        // before each test.
        main = Screens.launchApp();
    }

    @After
    public void endTheProjection() {
        // The manager is one per process; a new process would hold no projection.
        RecordScreenManager.INSTANCE.destroyMediaProjection();
    }

    @Test
    public void recordGoesThroughConsentAndCountdownAndStopTellsThePath() {
        main.findViewById(R.id.btnRecord).performClick();
        // Answers the consent request as if the user agreed, handing the projection binder back in
        // the result intent.
        shadowOf(main).receiveResult(consentAsked(), Activity.RESULT_OK, projectionGranted());
        // At 800 ms into the countdown, the overlay still shows 5 and the manager is not recording
        // yet.
        idle(Duration.ofMillis(800));
        // The countdown is a view that the app adds to the window manager, not to the activity
        // layout, so it is found as the first TextView among the window manager's views.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView countdown = (TextView) windows.stream().filter(window -> window instanceof TextView).findFirst().get();
        assertEquals("5", countdown.getText().toString());
        assertFalse(RecordScreenManager.INSTANCE.isRecording());

        idleUntilRecording();
        // Recording has begun by now; 2050 ms gives two whole seconds plus 50 ms of margin, so the
        // timer and the notification both read 00:02.
        idle(Duration.ofMillis(2050));
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Recording", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("00:02", timer());
        assertEquals("00:02", notification.extras.getString(Notification.EXTRA_TEXT));

        // The same button stops a running recording: the notification goes, the timer empties and
        // a toast names the saved file.
        main.findViewById(R.id.btnRecord).performClick();
        assertFalse(RecordScreenManager.INSTANCE.isRecording());
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("", timer());
        // The path is the external storage root, then the ScreenRecorder folder, then video_,
        // eight digits, an underscore, six digits and .mp4. The toast text is also the failure
        // message, so a mismatch shows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(
                "Saved to " + Environment.getExternalStorageDirectory() + "/ScreenRecorder/video_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void withoutTheOverlayPermissionRecordOpensTheScreenThatGrantsIt() {
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.btnRecord).performClick();

        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // The settings screen is opened for this app alone, named by a package: URI.
        assertEquals("package:hass.kortoba.screenrecorder", grant.getDataString());
    }

    @Test
    public void maxDurationStopsTheRecordingOnceItHasPassed() {
        // With a 61 s limit, the recording still runs after 60 s and has stopped on its own by
        // 61.2 s, with its notification removed.
        SharePreferenceUtils.saveMaxDuration(main, 61);
        record();

        idle(Duration.ofSeconds(60));
        assertTrue(RecordScreenManager.INSTANCE.isRecording());
        idle(Duration.ofMillis(1200));
        assertFalse(RecordScreenManager.INSTANCE.isRecording());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void withRecordAudioOffTheSoundIsMutedWhileRecording() {
        // With audio off, the music stream is muted while recording and the recorder does not take
        // its sound from the microphone; the stop tap unmutes it.
        SharePreferenceUtils.saveRecordingAudio(main, false);
        AudioManager audio = main.getSystemService(AudioManager.class);
        record();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder()).getAudioSource());

        main.findViewById(R.id.btnRecord).performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aNewMainScreenWhileRecordingStopsTheRecordingThatRuns() {
        record();
        // Kept before the stop so that the state of this very recorder can be read after the
        // second activity stops it.
        ShadowMediaRecorder recording = shadowOf(recorder());

        // As after a rotation: MainActivity is created again, and stop is tapped there.
        Screens.launchApp().findViewById(R.id.btnRecord).performClick();
        // The tap in the new activity stops the recording that the first one started, because the
        // manager is shared.
        assertFalse(RecordScreenManager.INSTANCE.isRecording());
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
    }

    /** A device whose MediaRecorder cannot be prepared, so it is never started either. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("no recorder");
        }

        @Implementation
        @Override
        protected void stop() {
            // Stop throws as well, so the stop tap in these tests reaches a recorder whose stop
            // fails.
            throw new IllegalStateException("not started");
        }
    }

    @Test
    @Config(shadows = UnpreparedMediaRecorder.class)
    public void whenMediaRecorderCannotStartTheBackUpRecorderWritesTheFile() {
        // The device's H.264 encoder: it hands the frames on as they are.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        record();
        // Recording is reported even though MediaRecorder could not be prepared.
        assertTrue(RecordScreenManager.INSTANCE.isRecording());

        main.findViewById(R.id.btnRecord).performClick();
        assertFalse(RecordScreenManager.INSTANCE.isRecording());
        // The path follows the fixed "Saved to " prefix of the toast, and the file must exist on
        // disk, not just be named.
        String path = ShadowToast.getTextOfLatestToast().substring("Saved to ".length());
        assertTrue(path, path.matches(".*/ScreenRecorder/video_\\d{8}_\\d{6}\\.mp4") && new File(path).exists());
    }

    @Test
    @Config(shadows = UnpreparedMediaRecorder.class)
    public void aProjectionEndedOutsideTheAppIsAskedForAgain() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        record();

        // Ends the projection from outside, as the system would, through the callback that the app
        // passed to start.
        projectionEnds.onStop();
        // 10 ms lets the main looper run whatever the callback posted.
        idle(Duration.ofMillis(10));
        assertFalse(RecordScreenManager.INSTANCE.isRecording());
        // The next record tap must ask for consent again rather than reuse the ended projection;
        // consentAsked fails if another screen was started.
        main.findViewById(R.id.btnRecord).performClick();
        consentAsked();
    }

    private void record() {
        main.findViewById(R.id.btnRecord).performClick();
        shadowOf(main).receiveResult(consentAsked(), Activity.RESULT_OK, projectionGranted());
        idleUntilRecording();
    }

    /** The screen-capture consent is the screen that record asked for last. */
    private Intent consentAsked() {
        // Takes the next activity started for result off the shadow's queue, so each call sees a
        // new request.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Compared by component only: the screen that the system's own capture intent would open.
        assertEquals(main.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                consent.getComponent());
        return consent;
    }

    /** The countdown takes under five seconds. */
    private void idleUntilRecording() {
        // Runs at most 500 steps of 10 ms, which is 5 s, and ends on the first step after which
        // the manager is recording.
        for (int frame = 0; frame < 500 && !RecordScreenManager.INSTANCE.isRecording(); frame++) {
            idle(Duration.ofMillis(10));
        }
        // A notification at index 0 shows that recording really started, rather than the loop just
        // running out.
        assertNotNull(shadowOf(notifications()).getNotification(0));
    }

    private String timer() {
        return ((TextView) main.findViewById(R.id.tvTimer)).getText().toString();
    }

    private static MediaRecorder recorder() {
        // Reads the manager's private mMediaRecorder field by reflection, so renaming that field
        // breaks these tests.
        return ReflectionHelpers.getField(RecordScreenManager.INSTANCE, "mMediaRecorder");
    }

    private NotificationManager notifications() {
        return main.getSystemService(NotificationManager.class);
    }

    /** Lets the time pass, a frame at a time. */
    private static void idle(Duration duration) {
        // Steps by 10 ms and rounds up: 2050 ms runs 205 steps, and 5 ms runs one 10 ms step.
        for (long passed = 0; passed < duration.toMillis(); passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The consent screen's result: the system hands the projection over in the intent. */
    private Intent projectionGranted() {
        Binder binder = new Binder();
        // Every call on the proxy lands in the handler below, including hashCode and equals, which
        // get identity semantics here.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        // start receives the callback that the app registers; the test keeps it so
                        // it can end the projection later.
                        case "start": projectionEnds = (IMediaProjectionCallback) args[0]; return null;
                        case "canProjectVideo": case "isValid": return true;
                        // The display flags go back unchanged.
                        case "applyVirtualDisplayFlags": return args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // Any other method returns 0, false or null, chosen by its return type.
                        default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // attachInterface makes queryLocalInterface return the proxy, so
        // IMediaProjection.Stub.asInterface on this binder yields it in-process.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The manager reads the binder under this key when it builds the projection from the
        // consent result.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }
}
