// Stand-in for Gson's TypeToken under its obfuscated name: a subclass captures its type argument.
package b.a.d.x;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a<T> {

    /** The captured type T. */
    public Type b() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
