// Stand-in for an HTTP library's real interceptor chain, over OkHttp's chain.
package x7;

import java.io.IOException;
import okhttp3.Interceptor;
import s7.B_2;
import s7.p_2;
import v.d0_2;

public final class f_2 implements p_2 {
    private final Interceptor.Chain chain;
    /** The chain's request. */
    public final d0_2 e;

    public f_2(Interceptor.Chain chain) {
        this.chain = chain;
        this.e = new d0_2(chain.request());
    }

    @Override
    public B_2 b(d0_2 request) throws IOException {
        return new B_2(chain.proceed(request.a));
    }
}
