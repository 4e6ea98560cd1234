/*
 * Stand-in for the ad service's MobileAds (stubs/): the real SDK is an ad service and is not
 * rebuilt here. Initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
