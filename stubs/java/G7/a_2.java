// Stand-in for an HTTP logging library's levels, handed on to OkHttp's logging interceptor.
package G7;

import okhttp3.logging.HttpLoggingInterceptor;

public enum a_2 {
    NONE(HttpLoggingInterceptor.Level.NONE),
    BASIC(HttpLoggingInterceptor.Level.BASIC),
    HEADERS(HttpLoggingInterceptor.Level.HEADERS),
    BODY(HttpLoggingInterceptor.Level.BODY);

    final HttpLoggingInterceptor.Level level;

    a_2(HttpLoggingInterceptor.Level level) {
        this.level = level;
    }
}
