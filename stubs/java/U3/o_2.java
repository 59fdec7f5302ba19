// Stand-in for a library's multimap asMap view: the backing map c, seen as a Map.
package U3;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public final class o_2 extends AbstractMap<Object, Object> {
    public final Object multimap;
    public final Map<Object, Object> c;

    public o_2(Object multimap, Map<Object, Object> c) {
        this.multimap = multimap;
        this.c = c;
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return c.entrySet();
    }
}
