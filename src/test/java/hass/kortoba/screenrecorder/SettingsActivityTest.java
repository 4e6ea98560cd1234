/*
 * Checks SettingsActivity, opened by tapping the settings button of a freshly launched
 * MainActivity. It tests that stored preferences fill its fields, that typing stores values at
 * once with no save step, that an over-limit bitrate is refused, and that reset restores the
 * defaults. Preferences are written through SharePreferenceUtils before the screen opens and read
 * back through it afterwards.
 */
package hass.kortoba.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hass.kortoba.screenrecorder.activities.SettingsActivity;
import hass.kortoba.screenrecorder.utils.FileUtils;
import hass.kortoba.screenrecorder.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity openSettings() {
        // Screens.tapToOpen asserts that the tap started SettingsActivity before building it with
        // that intent.
        return Screens.tapToOpen(Screens.launchApp(), R.id.btnSettings, SettingsActivity.class);
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Appends rather than replacing, so typed digits land after any text the field already shows,
     * as keystrokes would.
     */
    private static void type(SettingsActivity settings, int id, String digits) {
        ((EditText) settings.findViewById(id)).append(digits);
    }

    @Test
    public void storedValuesFillTheFields() {
        MainActivity main = Screens.launchApp();
        SharePreferenceUtils.saveRecordingBitrate(main, 20);
        // 3725 s is 1 h, 2 min and 5 s, which the three duration fields show as 1, 2 and 5.
        SharePreferenceUtils.saveMaxDuration(main, 3725);
        SharePreferenceUtils.saveRecordingAudio(main, false);
        SettingsActivity settings = Screens.tapToOpen(main, R.id.btnSettings, SettingsActivity.class);

        assertEquals(FileUtils.getFolderPath(), text(settings, R.id.tvFolderName));
        // The width field shows the screen width in pixels taken from the display metrics.
        assertEquals(String.valueOf(settings.getResources().getDisplayMetrics().widthPixels), text(settings, R.id.tvVideoWidth));
        assertEquals("20", text(settings, R.id.edtBitRate));
        assertEquals("1", text(settings, R.id.edtHours));
        assertEquals("2", text(settings, R.id.edtMinutes));
        assertEquals("5", text(settings, R.id.edtSeconds));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbRecordingAudio)).isChecked());
        // Capture sound is never saved in this test, so its default shows as checked.
        assertTrue(((CheckBox) settings.findViewById(R.id.cbCaptureSound)).isChecked());
    }

    @Test
    public void hoursMinutesAndSecondsAreStoredAsOneCountOfSeconds() {
        SettingsActivity settings = openSettings();
        type(settings, R.id.edtHours, "1");
        type(settings, R.id.edtMinutes, "2");
        type(settings, R.id.edtSeconds, "5");

        // Stored as soon as it is typed: 1 × 3600 + 2 × 60 + 5 = 3725 seconds.
        assertEquals(3725, SharePreferenceUtils.getMaxDuration(settings));
    }

    @Test
    public void aBitrateOver100LosesItsLastDigitWithTheErrorShown() {
        SettingsActivity settings = openSettings();
        EditText bitrate = settings.findViewById(R.id.edtBitRate);
        // Cleared first so the typed digits build the value from nothing.
        bitrate.setText("");
        type(settings, R.id.edtBitRate, "1");
        type(settings, R.id.edtBitRate, "0");
        assertEquals(10, SharePreferenceUtils.getRecordingBitrate(settings));
        assertNull(bitrate.getError());

        // Typing 1 after 10 would make 101, over 100, so the field drops that digit back to 10,
        // keeps 10 stored and shows bitrate_error.
        type(settings, R.id.edtBitRate, "1");
        assertEquals("10", bitrate.getText().toString());
        assertEquals(10, SharePreferenceUtils.getRecordingBitrate(settings));
        assertEquals(settings.getString(R.string.bitrate_error), bitrate.getError().toString());
    }

    @Test
    public void resetRestoresTheDefaults() {
        MainActivity main = Screens.launchApp();
        SharePreferenceUtils.saveRecordingBitrate(main, 20);
        SharePreferenceUtils.saveMaxDuration(main, 90);
        SharePreferenceUtils.saveRecordingAudio(main, false);
        SharePreferenceUtils.saveCaptureSound(main, false);
        SettingsActivity settings = Screens.tapToOpen(main, R.id.btnSettings, SettingsActivity.class);

        settings.findViewById(R.id.linResetAllSettings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The defaults are a bitrate of 8, a max duration of 0, and both audio options on.
        assertEquals(8, SharePreferenceUtils.getRecordingBitrate(settings));
        assertEquals(0, SharePreferenceUtils.getMaxDuration(settings));
        assertTrue(SharePreferenceUtils.isRecordingAudio(settings));
        assertTrue(SharePreferenceUtils.isCaptureSound(settings));
    }
}
