// Stand-in for an HTTP library's response, handed on to OkHttp's.
package s7;

import okhttp3.Response;

public final class B_2 {
    public final Response a;

    public B_2(Response a) {
        this.a = a;
    }
}
