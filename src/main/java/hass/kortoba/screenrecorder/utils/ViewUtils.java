package hass.kortoba.screenrecorder.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Disables the view for a second, so that a double tap doesn't act twice.
     */
    public static void onPreventClickButtonMoreTimes(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }
}
