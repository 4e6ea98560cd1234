/*
 * Edits recording settings that SharePreferenceUtils keeps: whether to record audio, whether to
 * capture sound, the bitrate and a maximum duration. onCreate fills every control from stored
 * values before it attaches listeners. After that, each change is saved at once, with no save
 * button. The duration is stored as one count of seconds, split into hours, minutes and seconds
 * for display and summed back by onSaveMaxDuration on every keystroke. The screen size is only
 * displayed, and the reset dialog restores defaults by writing into the controls so that their
 * listeners save them.
 */
package hass.kortoba.screenrecorder.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.utils.FileUtils;
import hass.kortoba.screenrecorder.utils.SharePreferenceUtils;

public class SettingsActivity extends BaseActivity {

    private TextView tvFolderName;
    private CheckBox cbRecordingAudio, cbCaptureSound;
    private EditText edtHours, edtMinutes, edtSeconds;
    private TextView tvVideoWidth, tvVideoHeight;
    private EditText edtBitrate;

    private Point point;
    private int totalMaxDuration;
    private LinearLayout linResetAllSettings;

    private Spinner spinnerPreviewSize;
    Size[] previewSizes;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        spinnerPreviewSize = findViewById(R.id.spinPreviewSize);
        // The preview-size spinner is hidden straight away, and any exception from this is
        // swallowed.
        try {
            spinnerPreviewSize.setVisibility(View.GONE);
        }catch (Exception e){

        }

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        tvFolderName = findViewById(R.id.tvFolderName);
        cbRecordingAudio = findViewById(R.id.cbRecordingAudio);
        cbCaptureSound = findViewById(R.id.cbCaptureSound);
        tvVideoWidth = findViewById(R.id.tvVideoWidth);
        tvVideoHeight = findViewById(R.id.tvVideoHeight);
        edtHours = findViewById(R.id.edtHours);
        edtMinutes = findViewById(R.id.edtMinutes);
        edtSeconds = findViewById(R.id.edtSeconds);
        edtBitrate = findViewById(R.id.edtBitRate);
        linResetAllSettings = findViewById(R.id.linResetAllSettings);

        // The folder path from FileUtils is only displayed here.
        tvFolderName.setText(FileUtils.getFolderPath());

        point = new Point();

        // The size shown is the default display's size in pixels from getSize, for example 1080 by
        // 1920; nothing here stores it.
        getWindowManager().getDefaultDisplay().getSize(point);

        tvVideoWidth.setText(point.x + "");
        tvVideoHeight.setText(point.y + "");

        edtBitrate.setText(SharePreferenceUtils.getRecordingBitrate(this) + "");

        // Stored seconds are split for display: 3725 gives hour 3725/3600 = 1, minutes 3725/60 -
        // 60 = 62 - 60 = 2 and seconds 3725 % 60 = 5. A zero part is shown as an empty field, not
        // as 0.
        int maxDuration = SharePreferenceUtils.getMaxDuration(SettingsActivity.this);
        int hour = maxDuration / 3600;
        int minutes = maxDuration / 60 - (hour * 60);
        int seconds = maxDuration % 60;

        edtHours.setText(hour == 0 ? "" : hour + "");
        edtMinutes.setText(minutes == 0 ? "" : minutes + "");
        edtSeconds.setText(seconds == 0 ? "" : seconds + "");

        // Puts the cursor at the end of the pre-filled text, so typing adds to it.
        edtBitrate.setSelection(edtBitrate.getText().toString().length());
        edtHours.setSelection(edtHours.getText().toString().length());

        // The checkboxes are set before their listeners are attached, so filling them does not
        // write the same values back. The text fields are filled before their watchers are
        // attached for the same reason.
        cbRecordingAudio.setChecked(SharePreferenceUtils.isRecordingAudio(SettingsActivity.this));
        cbCaptureSound.setChecked(SharePreferenceUtils.isCaptureSound(SettingsActivity.this));

        cbRecordingAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtils.saveRecordingAudio(SettingsActivity.this, isChecked);

            }
        });

        cbCaptureSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtils.saveCaptureSound(SettingsActivity.this, isChecked);
            }
        });

        edtHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in the hours, minutes or seconds field recomputes the whole duration
                // from all three fields and saves it.
                onSaveMaxDuration();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSaveMaxDuration();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSeconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSaveMaxDuration();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtBitrate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only logs the edit position; nothing is saved here.
                Log.d("devlog", start + "-" + count + "-" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field saves nothing, so clearing the bitrate keeps the value stored
                // before.
                if (edtBitrate.getText().toString().equalsIgnoreCase("")) {
                    return;
                }

                int bitrate = Integer.valueOf(edtBitrate.getText().toString().trim());
                // Values from 0 to 100 are accepted. An out-of-range value loses its last
                // character, and that setText runs this watcher again with the shorter text.
                // Typing 1 after 10 gives 101, which is cut back to 10; the nested call saves 10,
                // and then the error is shown.
                if (bitrate < 0 || bitrate > 100) {
                    edtBitrate.setText(edtBitrate.getText().toString().substring(0, edtBitrate.getText().length() - 1));
                    edtBitrate.setError(getResources().getString(R.string.bitrate_error));
                    return;
                }
                SharePreferenceUtils.saveRecordingBitrate(SettingsActivity.this, Integer.valueOf(edtBitrate.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linResetAllSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // On Lollipop and later the dialog uses the Material alert theme; older versions
                // get the default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SettingsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(SettingsActivity.this);
                }
                builder.setTitle("Confirm")
                        .setMessage("Are you sure you want to reset all settings?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Writing into the controls fires their listeners, which save the
                                // defaults: bitrate 8, a duration of 0 because all three fields
                                // are empty, and both audio options on. A checkbox that is already
                                // checked fires no change, but its stored value already matches,
                                // since it was loaded from preferences.
                                edtBitrate.setText("8");
                                edtHours.setText("");
                                edtMinutes.setText("");
                                edtSeconds.setText("");
                                cbCaptureSound.setChecked(true);
                                cbRecordingAudio.setChecked(true);

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });
    }

    private void onSaveMaxDuration() {

        // Starts from zero on each call, so the saved total reflects only what the fields hold
        // now.
        totalMaxDuration = 0;

        if (!edtHours.getText().toString().trim().equalsIgnoreCase("")) {
            // Each non-blank field adds its share in seconds: 1 hour, 2 minutes and 5 seconds give
            // 3600 + 120 + 5 = 3725, and all three blank give 0.
            totalMaxDuration += Integer.valueOf(edtHours.getText().toString().trim()) * 60 * 60;
        }

        if (!edtMinutes.getText().toString().trim().equalsIgnoreCase("")) {
            totalMaxDuration += Integer.valueOf(edtMinutes.getText().toString().trim()) * 60;
        }

        if (!edtSeconds.getText().toString().trim().equalsIgnoreCase("")) {
            totalMaxDuration += Integer.valueOf(edtSeconds.getText().toString().trim());
        }

        SharePreferenceUtils.saveMaxDuration(SettingsActivity.this, totalMaxDuration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the superclass handling.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
