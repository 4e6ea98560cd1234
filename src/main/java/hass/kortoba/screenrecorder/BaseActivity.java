/*
 * The base of every screen: an AppCompatActivity that holds the request each screen's banner
 * loads.
 */
package hass.kortoba.screenrecorder;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

public class BaseActivity extends AppCompatActivity {

    protected AdRequest adRequest = new AdRequest.Builder().build();
}
