/*
 * Reads and writes recorder settings in the app's default SharedPreferences, each under a fixed
 * key. The settings are capture-sound and audio-recording flags, the max duration, the bitrate,
 * and two counters for the trim and edit-photo screens. Each setter uses apply, so the value is in
 * memory at once and written to disk in the background, and a getter called right after already
 * sees it. Each getter supplies a default for a key that was never saved.
 */
package hass.kortoba.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceUtils {

    /**
     * These key strings identify the stored values. Changing one makes earlier saves unreadable,
     * and the getter falls back to its default.
     */
    private static final String CAPTURE_SOUND = "screen_recorder_capture_sound";

    private static final String RECORDING_AUDIO = "screen_recorder_recording_audio";

    private static final String RECORDING_BITRATE = "screen_recorder_recording_bitrate";

    private static final String MAX_DURATION = "screen_recorder_max_duration";

    private static final String TIME_TO_OPEN_ADS_TRIM_SCREEN = "screen_recorder_time_to_open_ads_trim_screen";

    private static final String TIME_TO_OPEN_ADS_EDIT_PHOTO_SCREEN = "screen_recorder_open_ads_edit_photo_screen";

    public static void saveCaptureSound(Context context, boolean isChecked) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(CAPTURE_SOUND, isChecked);
        editor.apply();
    }

    public static boolean isCaptureSound(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the capture sound is on until turned off.
        return sharePref.getBoolean(CAPTURE_SOUND, true);
    }

    public static void saveRecordingAudio(Context context, boolean isChecked) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(RECORDING_AUDIO, isChecked);
        editor.apply();
    }

    public static boolean isRecordingAudio(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so audio is recorded until turned off.
        return sharePref.getBoolean(RECORDING_AUDIO, true);
    }

    /**
     * Stores the max duration as a count of seconds; the default read back is 0, no limit.
     */
    public static void saveMaxDuration(Context context, int maxDuration) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        // Stored as an int. Reading this key with another type, such as getBoolean, throws
        // ClassCastException.
        editor.putInt(MAX_DURATION, maxDuration);
        editor.apply();
    }

    public static int getMaxDuration(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // The value comes back exactly as saved; no range is enforced here.
        return sharePref.getInt(MAX_DURATION, 0);
    }

    /**
     * Stores the bitrate in megabits per second; the default read back is 8.
     */
    public static void saveRecordingBitrate(Context context, int bitrate) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(RECORDING_BITRATE, bitrate);
        editor.apply();
    }

    public static int getRecordingBitrate(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharePref.getInt(RECORDING_BITRATE, 8);
    }

    /**
     * Overwrites the stored number; nothing is incremented here. Counting needs a read with the
     * getter, an add, and a save.
     */
    public static void saveTimeToOpenAdsTrimScreen(Context context, int number) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(TIME_TO_OPEN_ADS_TRIM_SCREEN, number);
        editor.apply();
    }

    public static int getTimeToOpenAdsTrimScreen(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until a number has been saved.
        return sharePref.getInt(TIME_TO_OPEN_ADS_TRIM_SCREEN, 0);
    }

    public static void saveTimeToOpenAdsEditPhotoScreen(Context context, int number) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(TIME_TO_OPEN_ADS_EDIT_PHOTO_SCREEN, number);
        editor.apply();
    }

    public static int getTimeToOpenAdsEditPhotoScreen(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until a number has been saved, the same as the trim screen counter.
        return sharePref.getInt(TIME_TO_OPEN_ADS_EDIT_PHOTO_SCREEN, 0);
    }
}
