// Stand-in for an encoding library's encoding exception.
package m5;

public final class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
