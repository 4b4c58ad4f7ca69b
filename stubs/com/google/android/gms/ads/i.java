// Stand-in for the ad service's entry point under its obfuscated name: there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class i {

    /**
     * Never calls the listener, unlike the ad SDK.
     */
    public static void a(Context context, com.google.android.gms.ads.s.c listener) {
    }
}
