// Stand-in for an encoding library's value encoder context: one value per context.
package m5;

import java.io.IOException;

public interface g_2 {
    g_2 c(String value) throws IOException;

    g_2 d(boolean value) throws IOException;
}
