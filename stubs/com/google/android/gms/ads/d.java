// Stand-in for the ad service's ad request under its obfuscated name.
package com.google.android.gms.ads;

public class d {

    /** The request builder. */
    public static class a {
        public d a() {
            return new d();
        }
    }
}
