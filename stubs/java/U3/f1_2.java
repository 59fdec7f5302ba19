// Stand-in for a library's argument checks.
package U3;

public final class f1_2 {
    /** Throws IllegalArgumentException with the message formatted from value when the check fails. */
    public static void b(boolean expression, String template, long value) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(template, value));
        }
    }
}
