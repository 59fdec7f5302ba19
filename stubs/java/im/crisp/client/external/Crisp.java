// Stand-in for the chat SDK's entry point: the configured context, website id and log level, and
// its log.
package im.crisp.client.external;

import android.content.Context;
import android.util.Log;
import im.crisp.client.internal.b.a_2;

public final class Crisp {
    private static Context context;
    private static Logger.Level logLevel = Logger.Level.WARN;

    public static void configure(Context applicationContext, String websiteId) {
        context = applicationContext;
        a_2.j().websiteId = websiteId;
    }

    public static void setLogLevel(Logger.Level level) {
        logLevel = level;
    }

    /** The configured log level. */
    public static Logger.Level e() {
        return logLevel;
    }

    /** The configured context, or null before configure. */
    public static Context d() {
        return context;
    }

    /** Logs the message when its level is at or above the configured one. */
    public static void a(Logger.Level level, String tag, String message) {
        if (level.compareTo(logLevel) >= 0) {
            Log.println(Log.VERBOSE + level.ordinal(), tag, message);
        }
    }
}
