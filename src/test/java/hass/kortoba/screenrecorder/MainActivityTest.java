package hass.kortoba.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import hass.kortoba.screenrecorder.activities.AboutActivity;
import hass.kortoba.screenrecorder.activities.GalleryActivity;
import hass.kortoba.screenrecorder.activities.PrivacyPolicyActivity;
import hass.kortoba.screenrecorder.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startAsksForThePermissionsAndOpensEachScreen() {
        MainActivity main = Screens.launchApp();

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        Screens.tapToOpen(main, R.id.btnGallery, GalleryActivity.class);
        Screens.tapToOpen(main, R.id.btnSettings, SettingsActivity.class);
        Screens.tapToOpen(main, R.id.btnAbout, AboutActivity.class);
        Screens.tapToOpen(main, R.id.btnPrivacyPolicy, PrivacyPolicyActivity.class);
    }

    @Test
    public void aboutAndPrivacyPolicyShowTheirText() {
        MainActivity main = Screens.launchApp();

        AboutActivity about = Screens.tapToOpen(main, R.id.btnAbout, AboutActivity.class);
        assertTrue(shownText(about.getWindow().getDecorView()).contains(about.getString(R.string.about_text)));
        PrivacyPolicyActivity policy = Screens.tapToOpen(main, R.id.btnPrivacyPolicy, PrivacyPolicyActivity.class);
        assertTrue(shownText(policy.getWindow().getDecorView()).contains(policy.getString(R.string.privacy_policy_text)));
    }

    @Test
    public void ratePromptComesOnTheThirdLaunchOnlyAndCancelEndsIt() {
        Screens.launchApp();
        Screens.launchApp();
        assertNull(ShadowDialog.getLatestDialog());

        Screens.launchApp();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tvCancel).performClick();
        assertFalse(prompt.isShowing());

        ShadowDialog.reset();
        Screens.launchApp();
        Screens.launchApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptsRateOpensTheStorePageAndExitLeavesTheApp() {
        Screens.launchApp();
        Screens.launchApp();
        MainActivity third = Screens.launchApp();
        Dialog prompt = ShadowDialog.getLatestDialog();

        prompt.findViewById(R.id.tvExit).performClick();
        assertTrue(third.isFinishing());
        prompt.findViewById(R.id.tvRateUs).performClick();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=hass.kortoba.screenrecorder", store.getDataString());
        assertFalse(prompt.isShowing());

        ShadowDialog.reset();
        Screens.launchApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Every text that the view shows, itself or in its children. */
    static String shownText(android.view.View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(shownText(group.getChildAt(i))).append('\n');
        }
        return text.toString();
    }
}
