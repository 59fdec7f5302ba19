// Stand-in for a library's immutable list: d is its size.
package L4;

import java.util.AbstractList;
import java.util.List;

public final class d0_2 extends AbstractList<Object> {
    private final Object[] items;
    public final int d;

    public d0_2(List<?> items) {
        this.items = items.toArray();
        this.d = this.items.length;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return d;
    }
}
