/*
 * Lazily builds two views over the backing map of an ArrayListMultimap, caches them, and bases
 * equality, hashing and string form on the map view. Each view accessor casts this to
 * ArrayListMultimap, so any other subclass fails with ClassCastException on first use.
 */
package app.encoders;

import U3.o_2;
import U3.p_2;

import java.util.Map;
import java.util.Set;

public abstract class AbstractMultimap {
    public transient L4.o_2 keySet;
    public transient p_2 entries;
    public transient o_2 asMap;

    /**
     * Built on the first call and reused after that; the same object is returned each time.
     */
    public final Map asMap() {
        o_2 map = this.asMap;
        if (map == null) {
            ArrayListMultimap multimap = (ArrayListMultimap) this;
            map = new o_2(multimap, multimap.map);
            this.asMap = map;
        }
        return map;
    }

    public final Set entries() {
        p_2 set = this.entries;
        if (set == null) {
            ArrayListMultimap multimap = (ArrayListMultimap) this;
            set = new p_2(multimap, multimap.map);
            this.entries = set;
        }
        return set;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof AbstractMultimap) && asMap().equals(((AbstractMultimap) obj).asMap()));
    }

    @Override
    public final int hashCode() {
        // hashCode and toString both read field c of the map view, so they track the same data as
        // equals.
        return ((o_2) asMap()).c.hashCode();
    }

    @Override
    public final String toString() {
        return ((o_2) asMap()).c.toString();
    }
}
