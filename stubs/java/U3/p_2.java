// Stand-in for a library's multimap entries view: one key-value entry per value.
package U3;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class p_2 extends AbstractSet<Map.Entry<Object, Object>> {
    private final Object multimap;
    private final Map<Object, Object> map;

    public p_2(Object multimap, Map<Object, Object> map) {
        this.multimap = multimap;
        this.map = map;
    }

    private List<Map.Entry<Object, Object>> entries() {
        List<Map.Entry<Object, Object>> entries = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            for (Object value : (Collection<?>) entry.getValue()) {
                entries.add(Map.entry(entry.getKey(), value));
            }
        }
        return entries;
    }

    @Override
    public Iterator<Map.Entry<Object, Object>> iterator() {
        return entries().iterator();
    }

    @Override
    public int size() {
        return entries().size();
    }
}
