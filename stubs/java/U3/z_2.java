// Stand-in for a library's hash map that backs a multimap: key to value collection.
package U3;

import java.util.HashMap;

public final class z_2 extends HashMap<Object, Object> {}
