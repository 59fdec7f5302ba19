/*
 * Passes each chain to b_2.a cast to OkHttp's RealInterceptorChain; a chain of another type fails
 * with ClassCastException.
 */
package im.crisp.client.internal.l

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Network interceptor of the chat client: every call goes through b_2's connectivity gate
 */
class c_2 : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = b_2.a(chain as RealInterceptorChain)
}
