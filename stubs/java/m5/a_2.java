// Stand-in for an encoding library's encoder: writes an object into an encoder context.
package m5;

import java.io.IOException;

public interface a_2 {
    void a(Object value, Object context) throws IOException;
}
