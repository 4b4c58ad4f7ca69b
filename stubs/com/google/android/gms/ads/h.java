// Stand-in for the ad service's interstitial ad under its obfuscated name: a load reports at once
// that it is done, and showing shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private b listener;

    public h(Context context) {
    }

    /** The ad unit id. */
    public void a(String unitId) {
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Loads the ad and tells the listener. */
    public void a(d request) {
        if (listener != null) {
            // The listener is called at once, inside the load call, unlike the ad SDK, which
            // reports later.
            listener.d();
        }
    }

    /** Shows nothing. */
    public void b() {
    }
}
