// Stand-in for an HTTP logging interceptor with a settable level a, handed on to OkHttp's.
package G7;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class b_2 implements Interceptor {
    public a_2 a = a_2.NONE;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return new HttpLoggingInterceptor().setLevel(a.level).intercept(chain);
    }
}
