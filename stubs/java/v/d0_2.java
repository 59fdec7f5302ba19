// Stand-in for an HTTP library's request, handed on to OkHttp's.
package v;

import okhttp3.Request;

public final class d0_2 {
    public final Request a;

    public d0_2(Request a) {
        this.a = a;
    }
}
