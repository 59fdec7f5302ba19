// Stand-in for the chat SDK's Logger: its log levels, each with the HTTP logging level it maps to.
package im.crisp.client.external;

import G7.a_2;

public final class Logger {
    public enum Level {
        VERBOSE(a_2.BODY), DEBUG(a_2.HEADERS), INFO(a_2.BASIC), WARN(a_2.NONE), ERROR(a_2.NONE);

        private final a_2 httpLevel;

        Level(a_2 httpLevel) {
            this.httpLevel = httpLevel;
        }

        public a_2 toHttpLevel() {
            return httpLevel;
        }
    }
}
