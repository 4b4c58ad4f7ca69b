// Stand-in for a Firebase database error under its obfuscated name.
package com.google.firebase.database;

public class b {
    public final String message;

    b(String message) {
        this.message = message;
    }
}
