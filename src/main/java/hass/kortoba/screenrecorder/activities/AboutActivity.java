/*
 * Shows the static about screen: on creation it only inflates the activity_about layout on top of
 * the shared BaseActivity setup.
 */
package hass.kortoba.screenrecorder.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
