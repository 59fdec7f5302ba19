// Stand-in for a camera library's image plane.
package C;

import java.nio.ByteBuffer;

public interface g0_2 {
    ByteBuffer b();

    /** The row stride in bytes. */
    int d();
}
