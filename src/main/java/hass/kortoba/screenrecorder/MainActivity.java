/*
 * The app's start. It sets up RecordScreenManager, counts the launch for the rate prompt and asks
 * for the recording permissions. The record button starts a recording through the screen-capture
 * consent, or stops the one in progress; RecordScreenManager calls back to show the recording
 * state. The other buttons open the gallery, settings, about and privacy policy screens.
 */
package hass.kortoba.screenrecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hass.kortoba.screenrecorder.activities.AboutActivity;
import hass.kortoba.screenrecorder.activities.GalleryActivity;
import hass.kortoba.screenrecorder.activities.PrivacyPolicyActivity;
import hass.kortoba.screenrecorder.activities.SettingsActivity;
import hass.kortoba.screenrecorder.managers.RecordScreenManager;
import hass.kortoba.screenrecorder.utils.AppRate;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SCREENSHOT = 2;

    private Button btnRecord;
    private TextView tvTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnRecord = findViewById(R.id.btnRecord);
        tvTimer = findViewById(R.id.tvTimer);

        RecordScreenManager.INSTANCE.onInitRecordScreenManager(this);
        AppRate.app_launched(this);
        onRequestPermissions();

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecordScreenManager.INSTANCE.isRecording()) {
                    RecordScreenManager.INSTANCE.stopRecordingScreen();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                    // The countdown is an overlay above other apps, which needs this permission.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                } else {
                    RecordScreenManager.INSTANCE.requestScreenshotPermission(REQUEST_SCREENSHOT);
                }
            }
        });
        onOpenScreenOnClick(R.id.btnGallery, GalleryActivity.class);
        onOpenScreenOnClick(R.id.btnSettings, SettingsActivity.class);
        onOpenScreenOnClick(R.id.btnAbout, AboutActivity.class);
        onOpenScreenOnClick(R.id.btnPrivacyPolicy, PrivacyPolicyActivity.class);
    }

    private void onRequestPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    private void onOpenScreenOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREENSHOT && resultCode == RESULT_OK) {
            RecordScreenManager.INSTANCE.onActivityResult(resultCode, data);
        }
    }

    public void onAddRecordingUI() {
        btnRecord.setText(R.string.stop);
    }

    public void onUpdateRecordingDurationUI(String duration) {
        tvTimer.setText(duration);
    }

    public void onRemoveRecordingUI(String videoPath) {
        btnRecord.setText(R.string.record);
        tvTimer.setText("");
        Toast.makeText(this, getString(R.string.saved_to, videoPath), Toast.LENGTH_LONG).show();
    }
}
