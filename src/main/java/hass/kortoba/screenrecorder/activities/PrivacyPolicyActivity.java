/*
 * Shows the privacy policy screen, which only inflates the activity_privacy_policy layout after
 * the shared BaseActivity setup runs.
 */
package hass.kortoba.screenrecorder.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
