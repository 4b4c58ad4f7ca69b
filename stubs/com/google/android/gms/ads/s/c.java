// Stand-in for the ad service's initialisation listener under its obfuscated name.
package com.google.android.gms.ads.s;

public interface c {
    void a(b status);
}
