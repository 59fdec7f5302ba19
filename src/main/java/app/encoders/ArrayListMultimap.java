/*
 * Multimap that keeps one ArrayList of values per key in a z_2 map and counts every stored value
 * in size. put and clear are its only mutators, and each keeps size in step with the lists.
 */
package app.encoders;

import U3.z_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ArrayListMultimap extends AbstractMultimap implements Serializable {
    public final transient z_2 map;
    public transient int size;

    public ArrayListMultimap() {
        super();
        z_2 backingMap = new z_2();
        // The size count starts at 0, which holds only if the new backing map is empty.
        if (!backingMap.isEmpty()) {
            throw new IllegalArgumentException();
        }
        this.map = backingMap;
    }

    public final void clear() {
        z_2 backingMap = this.map;
        // Each value list is emptied before the map is cleared, so list references obtained
        // earlier also end up with no values.
        Iterator it = backingMap.values().iterator();
        while (it.hasNext()) {
            ((Collection) it.next()).clear();
        }
        backingMap.clear();
        this.size = 0;
    }

    public final boolean put(Object key, Object value) {
        Collection collection = (Collection) this.map.get(key);
        if (collection == null) {
            // A new key gets a list with capacity 3; size grows once per stored value, not once
            // per key.
            ArrayList arrayList = new ArrayList(3);
            if (!arrayList.add(value)) {
                throw new AssertionError("New Collection violated the Collection spec");
            }
            this.size++;
            this.map.put(key, arrayList);
            return true;
        }
        if (!collection.add(value)) {
            return false;
        }
        this.size++;
        return true;
    }
}
