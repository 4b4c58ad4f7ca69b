// Stand-in for Firebase's value listener under its obfuscated name.
package com.google.firebase.database;

public interface p {
    /** The node's data. */
    void a(a snapshot);

    /** The read failed. */
    void a(b error);
}
