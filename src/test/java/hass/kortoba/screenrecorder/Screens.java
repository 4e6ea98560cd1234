package hass.kortoba.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Starts screens as the user reaches them: the app from its launcher, the rest by a tap. */
final class Screens {

    static MainActivity launchApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view and starts the screen that the tap asked for, which must be the given one. */
    static <T extends Activity> T tapToOpen(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return open(from, screen);
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
