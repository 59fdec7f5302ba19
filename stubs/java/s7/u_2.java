// Stand-in for an HTTP library's client builder: c the interceptors, d the network interceptors.
package s7;

import java.util.ArrayList;
import java.util.List;
import okhttp3.Interceptor;

public final class u_2 {
    public final List<Interceptor> c = new ArrayList<>();
    public final List<Interceptor> d = new ArrayList<>();
}
