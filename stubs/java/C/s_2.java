// Stand-in for a library's generated-encoder helpers: field descriptors from properties, and the
// exception that an encoder with no fields to write throws.
package C;

import java.util.HashMap;
import java.util.Map;

public final class s_2 {
    /** The property map {type: property}. */
    public static Map<Class<?>, Object> q(Class<?> type, Object property) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(type, property);
        return properties;
    }

    /** A field descriptor with the properties. */
    public static m5.c_2 A(Map<Class<?>, Object> properties) {
        return new m5.c_2(properties);
    }

    public static RuntimeException d(Object value) {
        return new UnsupportedOperationException("No fields to encode for " + (value == null ? null : value.getClass().getName()));
    }
}
