// Stand-in for Gson under its obfuscated name: hands on to com.google.gson.Gson.
package b.a.d;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class e {
    private final Gson gson = new Gson();

    /** Writes the object as JSON. */
    public String a(Object src, Type type) {
        return gson.toJson(src, type);
    }

    /** Reads JSON into the given type. */
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
