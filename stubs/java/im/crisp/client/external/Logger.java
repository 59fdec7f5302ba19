// Stand-in for the chat SDK's Logger: its log levels, each with the HTTP logging level it maps to.
package im.crisp.client.external;

import okhttp3.logging.HttpLoggingInterceptor;

public final class Logger {
    public enum Level {
        VERBOSE(HttpLoggingInterceptor.Level.BODY), DEBUG(HttpLoggingInterceptor.Level.HEADERS),
        INFO(HttpLoggingInterceptor.Level.BASIC), WARN(HttpLoggingInterceptor.Level.NONE),
        ERROR(HttpLoggingInterceptor.Level.NONE);

        private final HttpLoggingInterceptor.Level httpLevel;

        Level(HttpLoggingInterceptor.Level httpLevel) {
            this.httpLevel = httpLevel;
        }

        public HttpLoggingInterceptor.Level toHttpLevel() {
            return httpLevel;
        }
    }
}
