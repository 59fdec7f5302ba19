// Stand-in for an executor library's log.
package executor;

import android.util.Log;

public final class LogHelper {
    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
