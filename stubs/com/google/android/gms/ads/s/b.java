// Stand-in for the ad service's initialisation status under its obfuscated name.
package com.google.android.gms.ads.s;

public interface b {
}
