// Stand-in for a library's object helpers.
package F3;

import java.util.Objects;

public final class s_2 {
    /** Null-safe equality. */
    public static boolean j(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
