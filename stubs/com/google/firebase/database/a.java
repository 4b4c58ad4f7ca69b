// Stand-in for a Firebase data snapshot under its obfuscated name: one node of the JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a {
    private final JsonElement node;

    a(JsonElement node) {
        this.node = node;
    }

    /** The children in order; none for a missing or plain node. */
    public Iterable<a> a() {
        List<a> children = new ArrayList<>();
        if (node != null && node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray()) {
                children.add(new a(child));
            }
        } else if (node != null && node.isJsonObject()) {
            // Object children keep the file's order here, while Firebase orders them by key.
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                children.add(new a(child.getValue()));
            }
        }
        return children;
    }

    /** The node mapped onto the given class. */
    public <T> T a(Class<T> type) {
        return new Gson().fromJson(node, type);
    }
}
