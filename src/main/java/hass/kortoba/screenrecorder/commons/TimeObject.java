package hass.kortoba.screenrecorder.commons;

import java.util.Locale;

/**
 * Formats a player position for its time label.
 */
public class TimeObject {

    /**
     * "m:ss", and "h:mm:ss" from an hour on: 65000 ms gives "1:05", 3725000 ms "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
