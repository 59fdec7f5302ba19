// Stand-in for an HTTP library's client: an OkHttp client with the builder's interceptors.
package s7;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class v_2 extends OkHttpClient {
    public v_2(u_2 builder) {
        super(okHttpBuilder(builder));
    }

    private static OkHttpClient.Builder okHttpBuilder(u_2 builder) {
        OkHttpClient.Builder okHttp = new OkHttpClient.Builder();
        for (Interceptor interceptor : builder.c) {
            okHttp.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : builder.d) {
            okHttp.addNetworkInterceptor(interceptor);
        }
        return okHttp;
    }
}
