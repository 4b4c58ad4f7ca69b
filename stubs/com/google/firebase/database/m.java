// Stand-in for a Firebase database reference under its obfuscated name. It reads the whole JSON
// tree from the file that system property firebase.database names (default stubs/database.json).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class m {
    private final String path;

    m(String path) {
        this.path = path;
    }

    /** Reads the node once and hands it to the listener, or an error when the file can't be read. */
    public void a(p listener) {
        // The listener is called before this returns, unlike Firebase, which delivers a
        // single-value read later on the main thread.
        JsonElement node;
        try (Reader reader = new FileReader(System.getProperty("firebase.database", "stubs/database.json"))) {
            node = JsonParser.parseReader(reader);
            for (String key : path.split("/")) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
        } catch (Exception ex) {
            listener.a(new b(ex.getMessage()));
            return;
        }
        listener.a(new a(node));
    }
}
