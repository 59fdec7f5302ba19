// Stand-in for an encoding library's field descriptor: the field's properties by type.
package m5;

import java.util.Map;

public final class c_2 {
    private final Map<Class<?>, Object> properties;

    public c_2(Map<Class<?>, Object> properties) {
        this.properties = properties;
    }

    public <T> T b(Class<T> type) {
        return type.cast(properties.get(type));
    }
}
