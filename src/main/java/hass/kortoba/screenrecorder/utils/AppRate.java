/*
 * Counts app launches in a private preferences file and, once the launch and day thresholds are
 * met, shows a rate dialog. Its buttons open the store page, turn the prompt off for good, or
 * finish the activity. app_launched is meant to run once per launch and returns true only when it
 * showed the dialog. The editor holding the new count and first-launch date is handed to the
 * dialog, so these values are written together with the "dontshowagain" flag.
 */
package hass.kortoba.screenrecorder.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hass.kortoba.screenrecorder.R;

public class AppRate {
    private static final String APP_TITLE = "Capture & Record Screen";
    private static final String APP_PNAME = "hass.kortoba.screenrecorder";

    /**
     * With zero days, only the launch count decides when the prompt appears.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches


    public static boolean app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("screenrecorderapprater", Context.MODE_PRIVATE);
        // After the flag is set, launches are no longer counted and nothing is written.
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time was stored yet, so the current time is recorded on the
        // first counted launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With DAYS_UNTIL_PROMPT at 0 this adds 0 ms and is always true. A stored count of 2
            // therefore becomes 3 and shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // This returns before the commit below. The new count and date are saved only if
                // rate or cancel commits the editor. After Exit, or if the dialog is dismissed
                // another way, the next launch reaches the same count again.
                showRateDialog(mContext, editor);
                return true;
            }
        }

        // commit writes synchronously, so the count is on disk before this returns.
        editor.commit();
        return false;
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_rate_promote, null, false);
        dialog.setContentView(view);

        TextView tvRateUs = view.findViewById(R.id.tvRateUs);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvExit = view.findViewById(R.id.tvExit);

        tvRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store listing by package name. The flag is set and committed even
                    // when no store app exists and the exception is caught.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    // No app store on this device to open the page.
                }
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        // Cancel also sets the flag, so the prompt never shows again.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit commits nothing and finishes only an Activity context. Any other context
                // leaves the dialog open.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });

        dialog.show();
    }

}
