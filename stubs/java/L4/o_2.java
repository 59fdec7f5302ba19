// Stand-in for a library's multimap key set view type.
package L4;

import java.util.Set;

public interface o_2 extends Set<Object> {}
