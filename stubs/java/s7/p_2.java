// Stand-in for an HTTP library's interceptor chain.
package s7;

import v.d0_2;

public interface p_2 {
    /** Proceeds with the request and gives the response. */
    B_2 b(d0_2 request) throws java.io.IOException;
}
