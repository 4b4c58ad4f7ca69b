// Stand-in for the Firebase Realtime Database under its obfuscated name. The server can't be had,
// so the database is a local JSON file: see m.
package com.google.firebase.database;

public class g {
    private static final g INSTANCE = new g();

    /** The database. */
    public static g b() {
        // No initialised app is needed, unlike Firebase's getInstance.
        return INSTANCE;
    }

    /** A reference to the node at the given path. */
    public m a(String path) {
        return new m(path);
    }
}
